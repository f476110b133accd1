#!/usr/bin/env bash
# Does what the Android Gradle plugin would: unpacks each AAR that Maven listed in target/aars.txt,
# puts its classes into target/classes, and has aapt build the R classes (the app's and one per
# library package) and the resource table that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes/com/android/tools" "$out/generated-sources/r"
res=(-S src/main/res)
packages=()
IFS=":" read -ra aars < "$out/aars.txt" || true
for aar in "${aars[@]}"; do
    dir="$out/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out/classes"; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"
find "$out/generated-sources/r" -name R.java > "$out/r-sources.txt"
javac -nowarn -d "$out/classes" @"$out/r-sources.txt"
cat > "$out/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.solbetor.android
EOF
