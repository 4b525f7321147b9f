#!/bin/bash
# Makes R.java for the app and each AAR's package, a resource apk for Robolectric, and unpacks the AARs' classes.
set -e
T=target; mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S=(-S src/main/res); X=()
for a in $T/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d $d ]; then
    unzip -qo $a -d $d
    if [ -d $d/res ]; then find $d/res -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +; fi
  fi
  if [ -f $d/classes.jar ]; then (cd $T/classes && unzip -qo ../../$d/classes.jar); fi
  if [ -d $d/res ]; then S+=(-S $d/res); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); if [ -n "$p" ]; then X+=($p); fi
done
for a in $T/aar-test/*.aar; do
  if [ ! -e $T/aar/$(basename $a) ]; then d=${a%.aar}; [ -d $d ] || unzip -qo $a -d $d; (cd $T/test-classes && unzip -qo ../../$d/classes.jar); fi
done
EXTRA=(); if [ ${#X[@]} -gt 0 ]; then EXTRA=(--extra-packages "$(IFS=:; echo "${X[*]}")"); fi
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ "${EXTRA[@]}"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=au.id.mcdonalds.ixlavia
P
