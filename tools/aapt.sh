#!/usr/bin/env bash
# Turns src/main/res (and each AAR's res) into R.java and the resources apk with Debian's aapt,
# puts the AARs' classes into target/classes, and writes Robolectric's test_config.properties.
# Run by Maven in generate-sources: tools/aapt.sh <project dir> <build dir>
set -euo pipefail
B="$1"; T="$2"
S=(); P="com.alravik.android.commonfrontend:com.alravik.android.contenttypesnews:com.alravik.android.notificationrecap:com.alravik.android.ads:com.alravik.android.analytics"
mkdir -p "$T/classes"
for a in "$T"/aars/*.aar; do
  d="${a%.aar}"; rm -rf "$d"; unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  [ -d "$d/res" ] && S+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && P="$P:$p"
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$P" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.alravik.android.news
EOP
