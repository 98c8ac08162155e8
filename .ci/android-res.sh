#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes and res) and runs Debian's aapt to make R and the resources
# apk that Robolectric loads. Called by the build (pom.xml) in generate-sources.
set -euo pipefail
base=$1
target=$2
framework=$3
work=$target/aar/unpacked
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/android"

# unpack NAME.aar DEST_CLASSES: extracts classes.jar and libs/*.jar into DEST_CLASSES, keeps res/
unpack() {
  local aar=$1 dest=$2 name
  name=$(basename "$aar" .aar)
  rm -rf "$work/$name"; mkdir -p "$work/$name"
  unzip -q -o "$aar" -d "$work/$name"
  for jar in "$work/$name"/classes.jar "$work/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
  done
  return 0
}

packages=()
res_args=()
for aar in "$target"/aar/main/*.aar; do
  unpack "$aar" "$target/classes"
  name=$(basename "$aar" .aar)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -1)
  packages+=("$pkg")
  if [ -d "$work/$name/res" ]; then
    # aapt v1 needs three patches on library resources.
    find "$work/$name/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
    find "$work/$name/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$work/$name/res")
  fi
done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" \
  --custom-package com.taltafen.vpnmasterapp --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/android/resources.ap_"
