#!/usr/bin/env bash
# What Android's build does before compiling, for Maven: unpacks the AAR libraries (their classes into
# target/classes), runs aapt over the app's and the libraries' resources to make R for every package
# and target/resources.ap_, and writes the BuildConfig classes. Argument: the product flavor.
set -euo pipefail
cd "$(dirname "$0")"
flavor="${1:-radiohunt}"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=() pkgs=()
for f in "$t"/aar-files/*.aar; do
  d="$t/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*'; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}"):in.belriren.d:in.belriren.android.utils:in.peerreview.belriren.google
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$extra" -F "$t/resources.ap_"
buildconfig() { # package debug [flavor]
  local dir="$t/generated-sources/r/${1//.//}"
  mkdir -p "$dir"
  { echo "package $1;"; echo "public final class BuildConfig {"
    echo "  public static final boolean DEBUG = $2;"
    echo "  public static final String BUILD_TYPE = \"debug\";"
    [ -n "${3:-}" ] && echo "  public static final String FLAVOR = \"$3\";"
    echo "}"; } > "$dir/BuildConfig.java"
}
buildconfig in.peerreview.fmradio true "$flavor"
buildconfig in.belriren.d true
