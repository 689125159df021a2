#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the classes of the AARs on the class path,
# compiles the app's res together with the AARs' res into R classes and target/resources.ap_,
# and tells Robolectric where the manifest and that resource package are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aarx" "$t/generated-sources/r"

res_args=() pkgs=()
unpack() { # $1: the AAR, $2: where its classes go
  local aar=$1 name x pkg
  name=$(basename "$aar" .aar)
  x=$t/aarx/$name
  if [ ! -d "$x" ]; then
    mkdir -p "$x"
    unzip -o -q "$aar" -d "$x"
  fi
  [ -f "$x/classes.jar" ] && unzip -o -q "$x/classes.jar" -d "$2"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
  # the old support library's res clashes with androidx's; only its classes are needed (by the slider)
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && [[ $pkg != android.support.* ]]; then
    res_args+=(-S "$x/res")
    pkgs+=("$pkg")
  fi
}
for aar in "$t"/aar/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/aar-test/*.aar; do
  [ -f "$t/aar/$(basename "$aar")" ] || { x=$t/aarx/$(basename "$aar" .aar); mkdir -p "$x"; unzip -o -q "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -o -q "$x/classes.jar" -d "$t/test-classes"; }
done

extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m -J "$t/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.talvitix.android.know
EOF
