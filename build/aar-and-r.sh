#!/bin/bash
# Unpacks the AAR libraries, puts their classes into target/classes, and generates R.java for the
# app and every library package that has resources, and the resource apk that Robolectric reads.
set -e
t=$1; cd "$(dirname "$0")/.."
args=(); pk=()
mkdir -p "$t/classes"
for a in "$t"/aars/*.aar; do
  d="${a%.aar}"; rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && unzip -qo "$a")
  [ -f "$d/classes.jar" ] && (cd "$t/classes" && unzip -qo "$d/classes.jar" "*.class" || [ $? = 11 ])
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -s "$d/R.txt" ] && pk+=("$p")
done
mkdir -p "$t/generated-sources/r"
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$extra:in.kpr.indigorummy" -F "$t/resources.ap_"
