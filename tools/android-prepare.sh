#!/usr/bin/env bash
# Build step that the pom runs in generate-sources: unpacks each AAR that it is given into its own
# folder, puts the AARs' classes into target/classes, and makes R for the app and the libraries
# with Debian's aapt (target/app.ap_ is the compiled manifest and resources that Robolectric reads).
set -eu
cd "$(dirname "$0")/.."
mkdir -p target/aar target/classes target/generated-sources/r
res=()
packages=()
for aar in "$@"; do
    dir=target/aar/$(echo "${aar#*/repository/}" | tr / _)
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d target/classes; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -d "$dir/res/values" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    -F target/app.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
