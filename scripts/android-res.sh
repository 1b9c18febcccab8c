#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts every unpacked AAR's classes on the class
# path (target/classes), links the app's and the AARs' resources with Debian's aapt into
# target/resources.ap_ and R.java, and tells Robolectric where they are.
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res_args=()
packages=()
for file in "$T"/aar/*.aar; do
    aar=${file%.aar}
    if [ ! -d "$aar" ] || [ "$file" -nt "$aar" ]; then
        rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
    fi
    if [ -f "$aar/classes.jar" ]; then
        (cd "$T/classes" && jar xf "$aar/classes.jar")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    # The support library (android.*) only backs the AWS sign-in screen's classes; its resources
    # would clash with androidx's.
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && [[ $package != android.* ]]; then
        res_args+=(-S "$aar/res")
        packages+=("$package")
    fi
done
rm -rf "$T/classes/META-INF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$ROOT/src/main/AndroidManifest.xml" \
    -S "$ROOT/src/main/res" "${res_args[@]}" \
    -A "$ROOT/src/main/assets" \
    -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" \
    -F "$T/resources.ap_" \
    --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.LandaNo
PROPS
