#!/usr/bin/env bash
# Builds the Android resources with Debian's aapt: unpacks the AARs that Maven copied to target/aar, puts their
# classes on the classpath (target/classes), writes the R classes of the app and of each AAR package to
# target/generated-sources/r, packages target/resources.ap_, and tells Robolectric where it is.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
gen=$target/generated-sources/r
rm -rf "$target/aar-res" "$gen"
mkdir -p "$target/aar-res" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-res/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [[ -f $dir/classes.jar ]]; then unzip -qo "$dir/classes.jar" -x 'META-INF/*' 2>/dev/null -d "$target/classes"; fi
  [[ -d $dir/res && -f $dir/AndroidManifest.xml ]] || continue
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  case $package in androidx.test*|androidx.cardview) ;; *) packages+=("$package") ;; esac
  # the support libraries that MaterialEditText runs on take their R from the AndroidX resources of the same names
  case $package in androidx.test*|android.support.*) ;; *) res_args+=(-S "$dir/res") ;; esac
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.velmemex.revolution
PROPS
