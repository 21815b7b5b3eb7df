#!/usr/bin/env bash
# Puts the AARs' classes on the class path and runs Debian's aapt over the app's and the AARs' resources,
# writing R for the app and for each library package, and the resource APK that Robolectric loads.
# Argument: the Maven build directory (target).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
gen=$target/generated-sources/r
stamp=$target/android-prep.stamp
newest=$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$aars" -newer "$stamp" -print -quit 2>/dev/null || true)
if [[ -f $stamp && -z $newest ]]; then exit 0; fi
mkdir -p "$target/classes" "$target/test-classes" "$gen"
rm -rf "$aars/unpacked"; mkdir -p "$aars/unpacked"
packages=()
res_args=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/unpacked/$name
  unzip -qo "$aar" -d "$dir"
  if [[ $name == monitor ]]; then into=$target/test-classes; else into=$target/classes; fi
  [[ -f $dir/classes.jar ]] && unzip -qo "$dir/classes.jar" -d "$into"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [[ -d $dir/res && -n $pkg ]]; then packages+=("$pkg"); res_args+=(-S "$dir/res"); fi
done
python3 "$base/build-tools/prep-res.py" "$aars/unpacked"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/gallabex.ap_" --extra-packages "$extra"
core_r=$gen/androidx/core/R.java
if [[ -f $core_r ]] && ! grep -q ColorStateListItem_android_lStar "$core_r"; then
  v=$(sed -n 's/.*int ColorStateListItem_lStar *= *\([0-9]*\);.*/\1/p' "$core_r" | head -n 1)
  sed -i "s/\(public static final int ColorStateListItem_lStar *= *[0-9]*;\)/\1 public static final int ColorStateListItem_android_lStar = $v;/" "$core_r"
fi
touch "$stamp"
