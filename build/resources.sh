#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes into target/classes
# (the test-only ones into target/test-classes)
# and builds R (app and library packages) and target/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
out=target
rm -rf $out/aar $out/generated-sources/r
mkdir -p $out/aar $out/classes $out/generated-sources/r
res=()
packages=()
for aar in $out/aar-files/*.aar; do
  dir=$out/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out/classes
  for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -qo "$lib" -d $out/classes; done
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # androidx.cardview's R is part of the sources
    [ "$package" != androidx.cardview ] && packages+=("$package")
  fi
done
# the test libraries' AARs (Robolectric's androidx.test) only add classes for the tests
mkdir -p $out/test-classes
for aar in $out/test-aar-files/*.aar; do
  [ -f "$out/aar-files/$(basename "$aar")" ] && continue
  unzip -qo "$aar" classes.jar -d $out/test-aar
  unzip -qo $out/test-aar/classes.jar -d $out/test-classes
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -J $out/generated-sources/r -F $out/resources.ap_ --extra-packages "$extra"
