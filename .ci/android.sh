#!/usr/bin/env bash
# Called by Maven (generate-sources), after dependency:copy-dependencies put the AARs in
# target/aars (compile scope) and target/test-aars (test scope). Maven puts no AAR on a class
# path, so this unpacks each AAR, unzips its classes.jar (and libs/*.jar) into target/classes
# or target/test-classes, compiles the app's and the AARs' resources with aapt into
# target/resources.ap_ and the R classes into target/generated-sources/r, and writes the
# test config through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
PKG=co.com.elrelin.taxi.TaxiCabBooker

unpack() { # unpack <folder of .aar files> <class folder>
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar} stamp="$2/.aars/${aar##*/}"
    if [ "$stamp" -nt "$aar" ]; then continue; fi # unpacked by an earlier build
    rm -rf "$d" && unzip -q "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$2"; fi
    done
    mkdir -p "$2/.aars" && touch "$stamp"
  done
}
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-classes"

# aapt: the app's res first (it wins), then each AAR's; an R class for each AAR package.
args=() pkgs=()
[ -d src/main/res ] && args+=(-S src/main/res)
[ -d src/main/assets ] && args+=(-A src/main/assets)
for d in "$T"/aars/*/; do
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" ${extra:+--extra-packages "$extra"}

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
END
