#!/usr/bin/env bash
# The Android build's part that Maven lacks: puts the classes of the AARs (copied to target/aar) on
# the class path, and makes R.java and the resource apk with Debian's aapt, as Gradle would.
set -euo pipefail
cd "$(dirname "$0")/target"
for aar in aar/*.aar; do
    unzip -qo "$aar" classes.jar -d aar/jar && unzip -qo aar/jar/classes.jar -d classes
done
unzip -qo aar/play-services-basement-*.aar 'res/*' -d aar/basement
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages com.google.android.gms.common \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res -S aar/basement/res \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
