#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (and target/aar-test) and builds
# R and target/resources.ap_ with Debian's aapt from the app's manifest and res plus each AAR's res.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-x" "$T/generated-sources/r"
res_args=()
packages=()
unpack() { # $1 = aar, $2 = class output folder
    local aar=$1 out=$2 name x
    name=$(basename "$aar" .aar)
    x="$T/aar-x/$name"
    rm -rf "$x" && mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
    rm -rf "$out/META-INF"
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
        # androidx (brought by Firebase) repeats the support library's resources with clashing
        # attribute formats: its res is left out, and its R classes come from the support names.
        case "$name" in androidx.*) ;; *) res_args+=(-S "$x/res") ;; esac
    fi
}
for a in "$T"/aar/*.aar; do [ -f "$a" ] && unpack "$a" "$T/classes"; done
for a in "$T"/aar-test/*.aar; do [ -f "$a" ] && unpack "$a" "$T/test-classes"; done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
