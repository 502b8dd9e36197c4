#!/usr/bin/env bash
# What Maven cannot do for this Android build (the pom runs it at generate-sources):
# fetches Capacitor's Android library from npm, puts the AARs' classes on the class path,
# compiles the app's, Capacitor's and the AARs' resources and assets with aapt into the resource
# apk that Robolectric reads, and tells Robolectric where that apk and the manifest are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
CAP=node_modules/@capacitor/android/capacitor/src/main
[ -d "$CAP" ] || npm ci --no-audit --no-fund
rm -rf $T/aar $T/assets $T/generated-sources/aapt
mkdir -p $T/aar $T/assets $T/classes $T/generated-sources/aapt $T/test-classes/com/android/tools
res=(-S src/main/res -S $CAP/res)
pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d $T/classes; fi
  done
  [ -d "$d/res" ] || continue
  # aapt v1 knows neither API 30+ qualifiers, <id name=.../> nor android:lStar.
  find "$d/res" -maxdepth 1 -type d -regex '.*-v[3-9][0-9].*' -exec rm -rf {} +
  find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' -e 's#<attr name="android:lStar"\s*/>##g' {} +
  res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
find $T/classes -name module-info.class -delete
cp -r src/main/assets/. $CAP/assets/. $T/assets/
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J $T/generated-sources/aapt \
  --custom-package com.getcapacitor.android --extra-packages "$extra"
# androidx.core reads ColorStateListItem_android_lStar: point it at the lStar attribute's index.
sed -i -E 's#(public static final int ColorStateListItem_lStar ?= ?([0-9]+);)#\1 public static final int ColorStateListItem_android_lStar = \2;#' \
  $T/generated-sources/aapt/androidx/core/R.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties
