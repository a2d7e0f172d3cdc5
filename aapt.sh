#!/usr/bin/env bash
# Unpacks the AARs that the pom copied into target/, puts their classes on the classpath,
# and makes R and the resource apk with Debian's aapt from the app's resources and theirs.
set -euo pipefail
cd "$(dirname "$0")/target"
res=(-S ../src/main/res)
packages=()
for aar in aars/*.aar test-aars/*.aar; do
  dir=unpacked/$(basename "$aar" .aar)
  classes=classes
  [[ $aar == test-aars/* ]] && classes=test-classes
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d "$classes"
  [[ $classes == test-classes ]] && continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(grep -o ' package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
