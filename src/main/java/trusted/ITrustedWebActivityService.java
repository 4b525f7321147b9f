package trusted;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the trusted web activity service; ServiceStub dispatches incoming
 * transactions to these methods.
 */
public interface ITrustedWebActivityService extends IInterface {

    Bundle K1();

    int N0();

    void W1(Bundle bundle);

    Bundle a1();

    Bundle c2(Bundle bundle);

    Bundle e1(Bundle bundle);

    /**
     * Although t3 returns a Bundle, ServiceStub replies with null for it.
     */
    Bundle t3(String text, Bundle bundle, IBinder binder);

}
