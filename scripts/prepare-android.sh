#!/usr/bin/env bash
# Build step run by Maven in `initialize`: unpacks the AAR libraries (classes into the class path,
# res into aapt's input) and makes R and the resource APK with Debian's aapt.
set -euo pipefail
B=$1; FRAMEWORK=$2
P=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r" "$B/aapt" "$B/unpacked"
res_args=(); pkgs=()
unpack() { # aar, classes dir
  local name; name=$(basename "$1" .aar); local d="$B/unpacked/$name"
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -q -o "$1" -d "$d"; fi
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$2"; fi
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
}
for aar in "$B"/aars/*.aar; do unpack "$aar" "$B/classes"; done
for aar in "$B"/test-aars/*.aar; do
  [ -f "$B/aars/$(basename "$aar")" ] || unpack "$aar" "$B/test-classes"
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com.galvarex.refam$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$P/src/main/AndroidManifest.xml" -S "$P/src/main/res" "${res_args[@]}" \
  -A "$P/src/main/assets" -I "$FRAMEWORK" -J "$B/generated-sources/r" --extra-packages "$extra" \
  -F "$B/aapt/resources.ap_"
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n" "$B/aapt/resources.ap_" "$P/src/main/AndroidManifest.xml" "$P/src/main/assets" \
  > "$B/test-classes/com/android/tools/test_config.properties"
