#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:  android-res.sh <basedir> <builddir>
# Needs: target/aars/{main,test}/*.aar (copied there by maven-dependency-plugin just before).
# Does:  1) AAR classes.jar (+libs/*.jar) -> target/classes (main AARs) / target/test-classes (test-only AARs)
#        2) aapt v1: R.java for app + every AAR package, and target/resources.ap_ (binary resources)
#        3) Robolectric's com/android/tools/test_config.properties
set -euo pipefail
BASE=$1
OUT=$2
MAIN_AARS=$OUT/aars/main
TEST_AARS=$OUT/aars/test
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "[android-res] installing aapt + android-framework-res" >&2
    (apt-get install -y -q aapt android-framework-res || { apt-get update -q && apt-get install -y -q aapt android-framework-res; }) >&2
  else
    echo "[android-res] ERROR: need Debian packages aapt and android-framework-res" >&2
    exit 1
  fi
fi

EXPLODED=$OUT/aars/exploded
explode() {  # $1 = .aar file -> prints exploded dir
  local aar=$1 dir=$EXPLODED/$(basename "${1%.aar}")
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  fi
  echo "$dir"
}
unzip_jars() {  # $1 = exploded aar dir, $2 = destination classes dir
  local d=$1 dest=$2 j
  mkdir -p "$dest"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$dest"
  done
}

# 1) classes: main AARs -> target/classes (javac and surefire both see the output dir),
#    test-only AARs (e.g. androidx.test:monitor) -> target/test-classes
#    (skipped when nothing changed, so javac's incremental check stays quiet)
STAMP=$OUT/aars/.classes-done
FRESH=1; [ -f "$STAMP" ] && [ -z "$(find "$MAIN_AARS" "$TEST_AARS" -newer "$STAMP" -print -quit)" ] \
  && [ -d "$OUT/classes/androidx" ] && FRESH=0
MAIN_DIRS=()
for a in "$MAIN_AARS"/*.aar; do
  d=$(explode "$a"); MAIN_DIRS+=("$d")
  [ $FRESH = 1 ] && unzip_jars "$d" "$OUT/classes"
done
for a in "$TEST_AARS"/*.aar; do
  [ -f "$MAIN_AARS/$(basename "$a")" ] && continue
  d=$(explode "$a")
  [ $FRESH = 1 ] && unzip_jars "$d" "$OUT/test-classes"
done
touch "$STAMP"

# 2) resources
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "${MAIN_DIRS[@]}"; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
GEN=$OUT/generated-sources/r
TMP_GEN=$OUT/aars/r-tmp
rm -rf "$TMP_GEN"; mkdir -p "$TMP_GEN" "$GEN"
ASSETS=$BASE/src/main/assets
ASSET_ARGS=(); [ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$EXTRA" \
  -J "$TMP_GEN" \
  -F "$OUT/resources.ap_"
# copy only R.java files whose content changed (keeps timestamps -> no needless recompiles)
(cd "$TMP_GEN" && find . -name '*.java') | while read -r f; do
  cmp -s "$TMP_GEN/$f" "$GEN/$f" || { mkdir -p "$(dirname "$GEN/$f")"; cp "$TMP_GEN/$f" "$GEN/$f"; }
done

# 3) Robolectric binary-resources config
CFG=$OUT/generated-test-resources/robolectric/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$ASSETS
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.cyletia.PhotoMotionAnimation
PROPS
echo "[android-res] R.java for $((${#PKGS[@]}+1)) packages, $(( (${#RES_ARGS[@]})/2 )) res dirs -> $OUT/resources.ap_"
