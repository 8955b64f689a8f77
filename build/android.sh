#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path, makes R with aapt
# and tells Robolectric where the app's resources are. Called by pom.xml at generate-sources.
set -euo pipefail
target=$1 framework=$2
base=$(cd "$target/.." && pwd)
gen=$target/generated-sources/r
rm -rf "$target/aar/x" "$gen" && mkdir -p "$target/aar/x" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$target"/aar/all/*.aar; do
    name=$(basename "$aar" .aar) dir=$target/aar/x/$name
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$target/aar/main/$name.aar" ]; then
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    else
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/test-classes"
    fi
done
# the GPU stand-in in stubs/ replaces GPUImage and GPUImageView: Robolectric has no OpenGL
rm -f "$target"/classes/jp/co/cyberagent/android/gpuimage/GPUImage{,View}{,\$*}.class
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.evvedor.slideshowmaker.videostatusmaker
PROPS
