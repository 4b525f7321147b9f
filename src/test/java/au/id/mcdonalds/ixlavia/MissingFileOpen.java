package au.id.mcdonalds.ixlavia;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.system.OsConstants;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Robolectric's Os.open picks its access by the mode argument, not the flags, so IoBridge.open
 * (mode 0666) creates a missing file: BitmapFactory.decodeFile of a graph not yet drawn leaves
 * an empty file, which GraphJob then takes for a graph of the wrong size (redrawn without its
 * table). On a device the open fails; so it does here, for every Robolectric run
 * (robolectric.properties).
 */
@Implements(className = "libcore.io.IoBridge", isInAndroidSdk = false)
public class MissingFileOpen {

    @Implementation
    protected static FileDescriptor open(String path, int flags) throws FileNotFoundException {
        if ((flags & OsConstants.O_ACCMODE) == OsConstants.O_RDONLY && !new File(path).exists()) {
            throw new FileNotFoundException(path + ": open failed: ENOENT");
        }
        return reflector(IoBridgeReflector.class).open(path, flags);
    }

    @ForType(className = "libcore.io.IoBridge")
    interface IoBridgeReflector {
        @Static
        @Direct
        FileDescriptor open(String path, int flags);
    }
}
