#!/usr/bin/env bash
# Android steps that Maven has no plugin for, run in generate-sources:
# unpacks every AAR (listed by dependency:build-classpath in target/aars.txt), puts its classes
# into target/classes, and makes com.lansaro.R, the libraries' R classes and the resource apk with aapt.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aars" "$out/generated-sources/r"
mkdir -p "$out/aars" "$out/classes" "$out/generated-sources/r" "$out/assets"
mapfile -t aars < <(tr ':' '\n' < "$out/aars.txt")
res=() packages=()
for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    dir="$out/aars/$(basename "$aar" .aar)"
    while [ -e "$dir" ]; do dir="$dir-2"; done
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # exit 11: the jar holds nothing but META-INF
        [ -f "$jar" ] && { unzip -qo "$jar" -d "$out/classes" -x 'META-INF/*' || [ $? = 11 ]; }
    done
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$out/assets/"
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$out/assets" \
    -I "$framework" -J "$out/generated-sources/r" --output-text-symbols "$out" \
    -F "$out/resources.ap_" --extra-packages "$extra"
# com.lansaro.Manifest is the app's own source file
rm -f "$out/generated-sources/r/com/lansaro/Manifest.java"
