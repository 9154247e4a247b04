#!/usr/bin/env bash
# Turns the AARs that Maven copied to target/aar into what a plain Java build can use: their classes go into
# target/classes, and one aapt run over the app's resources and every AAR's makes R (with constant ids) and the
# resources apk that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/aapt/r" "$t/test-classes/com/android/tools"
res=()
pkgs=()
for aar in "$t"/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    if [ ! -f "$d/.unpacked" ]; then
        rm -rf "$d" && mkdir -p "$d"
        (cd "$d" && jar xf "$aar")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && (cd "$t/classes" && jar xf "$j")
        done
        touch "$d/.unpacked"
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
done
rm -rf "$t/classes/META-INF/MANIFEST.MF"
# Robolectric's own AARs (androidx.test) go on the test class path only
for aar in "$t"/aar-test/*.aar; do
    [ -f "$aar" ] || continue
    d=$t/aar-x/$(basename "$aar" .aar)
    if [ ! -f "$d/.unpacked" ]; then
        rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
        (cd "$t/test-classes" && jar xf "$d/classes.jar")
        touch "$d/.unpacked"
    fi
done
# the face detector's cascade comes from Debian's opencv-data as the raw resource the code opens
mkdir -p "$t/res-opencv/raw"
cp /usr/share/opencv4/haarcascades/haarcascade_frontalface_alt2.xml "$t/res-opencv/raw/"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
pkgs+=(com.zaldator.androidshare)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S "$t/res-opencv" "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/aapt/r" \
    --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.cyvoria.cgg.staff
PROPS
