#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aar, puts their classes on the class path and compiles
# the resources with Debian's aapt (apt-get install aapt android-framework-res unzip).
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar-x" "$T/generated-sources/aapt" "$T/aapt"
mkdir -p "$T/aar-x" "$T/generated-sources/aapt" "$T/aapt/assets" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = main ] || out=$T/test-classes
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -e "$jar" ] || unzip -qo "$jar" -d "$out"; done
    [ $scope = main ] || continue
    [ ! -d "$d/res" ] || res+=(-S "$d/res")
    [ ! -s "$d/R.txt" ] || pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
# aapt 1 knows neither API 31's android:lStar nor aapt2's <id name="x"/> shorthand.
find "$T/aar-x" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' \
  -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/aapt" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/aapt/resources.ap_"
# The app's own R.java (src/main/java) keeps its ids; res/values/public.xml pins them.
rm -f "$T/generated-sources/aapt/ru/minolio/zetamusic/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.ap_
android_merged_assets=$T/aapt/assets
android_custom_package=ru.minolio.zetamusic
PROPS
