#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs
# to target/aar-files/.
#  - unzips each AAR to target/aars/<groupId.artifactId-version>/ and patches AAPT2-only syntax
#    in its res (tools/fix-aar-res.py)
#  - unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (so javac and surefire see them)
#  - runs aapt v1 over src/main/res + every AAR's res: app R.java, R.txt, resource APK
#    target/resources.ap_ (what Robolectric loads)
#  - writes one R.java per library package (tools/gen-lib-r.py), except the excluded ones
set -euo pipefail
TARGET=${1:?usage: aapt-build.sh <target dir> [space-separated packages to skip R for]}
BASE=$(cd "$(dirname "$0")/.." && pwd)
AARS=$TARGET/aars
GEN=$TARGET/generated-sources/r
CLASSES=$TARGET/classes
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# library packages whose R class must NOT be generated (space separated), e.g. because src/ has one
EXCLUDE_R=${2:-}

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$CLASSES"
rm -rf "$GEN" "$AARS"; mkdir -p "$GEN" "$AARS"
for f in "$TARGET"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" -d "$AARS/$n"
done
python3 "$BASE/tools/fix-aar-res.py" "$AARS"/*/res

res_args=(-S "$BASE/src/main/res")
for d in "$AARS"/*/; do
  d=${d%/}
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$CLASSES"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
done

assets_args=()
[ -d "$BASE/src/main/assets" ] && assets_args=(-A "$BASE/src/main/assets")

mkdir -p "$TARGET/aapt"
# App R.java (-J) + full symbol table (--output-text-symbols) + resource APK (-F).
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --output-text-symbols "$TARGET/aapt" \
  -F "$TARGET/resources.ap_"

# Per-library R.java (only the library's own symbols, values from the app table).
python3 "$BASE/tools/gen-lib-r.py" "$TARGET/aapt/R.txt" "$GEN" "$EXCLUDE_R" "$AARS"/*/
