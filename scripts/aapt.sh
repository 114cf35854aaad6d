#!/usr/bin/env bash
# Resource step of the build (pom.xml, phase generate-sources): unpacks each AAR that the dependency plugin copied
# to target/aars, puts its classes.jar on the class path (target/classes), and has Debian's aapt make R for the app,
# for the other R packages the code imports and for every AAR, plus the resource APK that Robolectric reads.
set -euo pipefail
base=$(cd "$1" && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$t/assets"
res=(-S "$base/src/main/res")
pkgs=(plugin.zhangyue.com.ad_core plugin.zhangyue.com.shortplay com.torbedor.tv.sdk.stateview)
for aar in "$t"/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  fi
  if [ -f "$d/classes.jar" ] && [ ! -f "$d/.unpacked" ]; then
    unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*' && touch "$d/.unpacked"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for aar in "$t"/test-aars/*.aar; do
  [ -f "${aar%.aar}.unpacked" ] || { unzip -p "$aar" classes.jar > "${aar%.aar}.jar" \
    && unzip -qo "${aar%.aar}.jar" -d "$t/test-classes" -x 'META-INF/*' && touch "${aar%.aar}.unpacked"; }
done
assets=$base/src/main/assets
[ -d "$assets" ] || assets=$t/assets
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  "${res[@]}" -A "$assets" -I "$framework" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/app.apk"
# The advertised app's APK that the ad server stand-in serves (stubs/server/AdServer.java, /apk/).
aapt package -f -M "$base/stubs/server/ad/apk/AndroidManifest.xml" -I "$framework" -F "$t/ad-app.apk"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/app.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=com.torbedor.tv
PROPS
