#!/usr/bin/env bash
# Unpacks each AAR under $1/aar into $1/unpacked/<name>/ (res/ and AndroidManifest.xml for aapt) and
# its classes.jar and libs/*.jar into $1/classes, which Maven packs into this module's jar.
set -euo pipefail
target=$1
rm -rf "$target/unpacked" && mkdir -p "$target/unpacked" "$target/classes"
find "$target/aar" -name '*.aar' | sort | while read -r aar; do
    rel=${aar#"$target/aar/"}
    dir="$target/unpacked/$(dirname "$rel" | tr / .)"
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes" 2>/dev/null; fi
    done
done
