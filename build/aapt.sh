#!/usr/bin/env bash
# Unpacks each AAR into TARGET/aar/NAME, then makes R for both apps and for every AAR, and the resource file (with the manifest) that Robolectric loads.
# Usage: build/aapt.sh TARGET_DIR   (run from the project's root; Maven calls it in generate-sources)
set -euo pipefail
t=$1
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
for f in "$t"/aar-files/*.aar; do
  d="$t/aar/$(basename "$f" .aar)"
  [ -d "$d" ] || { mkdir -p "$d" && unzip -q -o "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true; }
done
res=(); pkgs=(com.gardenix.lib.xiake.lib); assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
for d in "$t"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
root=$(pwd)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$t" && pwd)/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=cn.garmevio.photo
PROPS
# R's ids are constants that javac copies into each class: when they change, the app's classes are compiled anew.
sum=$(find "$t/generated-sources/r" -name R.java -print0 | sort -z | xargs -0 cat | md5sum | cut -d' ' -f1)
if [ "$sum" != "$(cat "$t/r.md5" 2>/dev/null)" ]; then
  rm -rf "$t/classes/cn/garmevio" "$t/classes/com/gardenix"
  echo "$sum" > "$t/r.md5"
fi
