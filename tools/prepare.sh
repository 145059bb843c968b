#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, puts the unpacked AARs' classes on the class path,
# makes R and the resource package with aapt, and makes the stand-in server's test key store.
# Usage: prepare.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/monitor-classes" "$target/generated-sources/r" "$target/aars"
res_args=(); packages=()
for file in "$target"/aar-files/*.aar; do
  dir="$target/aars/$(basename "$file" .aar)"
  [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
done
for aar in "$target"/aars/*/; do
  name=$(basename "$aar")
  dest="$target/classes"; [[ $name == monitor-* ]] && dest="$target/monitor-classes"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$dest"
  [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$aar/res" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
store="$target/stub-keystore.jks"
if [ ! -f "$store" ]; then
  san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "dns:%s,", $i}' "$base/stubs/hosts")
  keytool -genkeypair -keystore "$store" -storepass changeit -keypass changeit -alias stub -keyalg RSA -keysize 2048 \
    -validity 3650 -dname "CN=localhost" -ext "SAN=${san}dns:localhost" >/dev/null 2>&1
fi
