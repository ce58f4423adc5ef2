#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes where javac, kotlinc and
# surefire see them, compiles the app's and the libraries' res/ with Debian's aapt into R classes and
# the resource APK, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
rdir=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar/unpacked" "$rdir"

res_dirs=()
packages=()
for aar in "$target"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt v1 takes ids only as <item type="id">, not the newer <id> tag.
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  fi
  # Test-only AARs (androidx.test) go on the test class path alone.
  classes=$target/classes
  [ -f "$target/aar/main/$name.aar" ] || classes=$target/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ -f "$target/aar/main/$name.aar" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_dirs[@]}" \
  -J "$rdir" --custom-package com.android.ironshore --extra-packages "$extra" \
  -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.android.ironshore
PROPS
