#!/usr/bin/env bash
# Links src/main/res with the unpacked AARs' res/ into $2/resources.ap_ (read by Robolectric) and writes
# R.java for the app and for each AAR package whose classes read resources into $2/generated-sources/r.
set -euo pipefail
root=$1 out=$2
rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r"
args=() packages=()
for dir in "$root"/aars/target/unpacked/*/; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
    --extra-packages "$extra" -F "$out/resources.ap_"
