#!/bin/bash
# Run by `mvn` (exec-maven-plugin, phase generate-sources) right after
# dependency:build-classpath has written the paths of all AARs to target/aars.txt.
# 1. unzips each AAR to target/aar/N-name/ and its classes.jar (and libs/*.jar) into
#    target/classes, which is on both the compile and the test class path;
# 2. aapt: one R.java for the app and (--extra-packages) one for each library package
#    with a non-empty R.txt, and the resource APK target/app.ap_ that Robolectric loads.
#    -S order = precedence: the app's res first, then the AARs in Maven's order.
set -euo pipefail
cd "$(dirname "$0")"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
out=target
aars=$(cat "$out/aars.txt")   # one line, ":"-separated
res=() pkgs=() n=0
for aar in ${aars//:/ }; do
  n=$((n + 1))   # numbered: two AARs are both called runtime-1.1.1.aar
  dir="$out/aar/$n-$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" "$out/classes" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
  done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' com.netease.nim.uikit "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$out/generated-sources/r" -F "$out/app.ap_"
