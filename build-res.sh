#!/bin/sh
# Unpacks the AARs (classes and resources) and runs aapt over src/main/res and each AAR's res,
# making R for the app's packages and for each library.
set -e
T="$1"; FW="$2"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-x" "$T/generated-sources/r"
S=""; P="com.taotao.powersave"
for a in "$T"/aar/*.aar "$T"/test-aar/*.aar; do
  [ -f "$a" ] || continue
  d="$T/aar-x/$(basename "$a" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  case "$a" in "$T"/test-aar/*) out="$T/test-classes";; *) out="$T/classes";; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
  case "$a" in "$T"/test-aar/*) continue;; esac
  [ -d "$d/res" ] && S="$S -S $d/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$d/res" ] && P="$P:$pkg"
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res $S $( [ -d src/main/assets ] && echo "-A src/main/assets" ) -I "$FW" --extra-packages "$P" -F "$T/resources.ap_"
