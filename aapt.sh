#!/bin/bash
# Run by Maven before compiling: unpacks the aars that maven-dependency-plugin copied, puts their
# classes beside the app's (the test aars' beside the tests'), and has Debian's aapt write R.java
# for the app and each library, the resource apk, and the test_config.properties Robolectric reads.
set -e
t=$PWD/target
res=(-S src/main/res)
paketler=
for aar in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    case $aar in
        */aar-test/*) out=$t/test-classes ;;
        *) out=$t/classes
           [ -d "$d/res" ] && res+=(-S "$d/res")
           paketler=$paketler:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2) ;;
    esac
    mkdir -p "$out" && (cd "$out" && jar xf "$d/classes.jar")
done
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "${paketler#:}" -M src/main/AndroidManifest.xml \
    "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
# The project's own Manifest.java already holds the permission aapt writes one for.
rm -f "$t/generated-sources/r/com/tellarix/app/Manifest.java"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.tellarix.app
END
