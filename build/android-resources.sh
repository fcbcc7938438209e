#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks every AAR that the dependency plugin copied
# to <build dir>/aar, puts its classes on the class path (<build dir>/classes), compiles the app's
# and every AAR's resources with Debian's aapt2, links them into R (app and every AAR package,
# constant ids, ids pinned by res/values/public.xml) and the resource package, and writes the
# test_config.properties through which Robolectric loads that package.
set -euo pipefail
base=$(cd "$1" && pwd)
mkdir -p "${2:-$base/target}"
t=$(cd "${2:-$base/target}" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-unpacked" "$t/generated-sources/r" "$t/compiled-res"
mkdir -p "$t/aar-unpacked" "$t/generated-sources/r" "$t/compiled-res" "$t/classes" "$t/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d=$t/aar-unpacked/$name
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$t/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$t/compiled-res/$name.zip"
    res+=(-R "$t/compiled-res/$name.zip")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf "$t/classes/META-INF"
aapt2 compile --dir "$base/src/main/res" -o "$t/compiled-res/app.zip"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link --auto-add-overlay --manifest "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" -R "$t/compiled-res/app.zip" "${assets[@]}" --java "$t/generated-sources/r" \
  -o "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.samirediteur.isamir
PROPS
