#!/usr/bin/env bash
# Puts the AAR libraries (copied to target/aars by the dependency plugin) on the class path,
# and has Debian's aapt make R and the resource package (target/app.ap_) from the app's and the libraries' res.
# $1: the framework-res.apk that aapt includes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=(); pkgs=()
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar/$n
  unzip -qo "$a" -d "$d"
  out=$t/classes
  case $n in *.monitor|*.espresso-*) out=$t/test-classes;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" -I "$1" -F $t/app.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# Manifest (the declared permissions) stands in src/main already.
rm -f $t/generated-sources/r/com/brivibex/caiyuntong/Manifest.java
