#!/usr/bin/env bash
# Android resources and AAR classes for the Maven build, without the Android SDK (run in generate-sources).
# Explodes the AARs listed in BUILD_DIR/aar-{main,test}.txt into BUILD_DIR/{classes,test-classes}, links every AAR's
# res/ and the app's res/ with Debian's aapt2 against framework-res.apk into BUILD_DIR/app.apk, and writes R.java for
# the app and for each library package (that library's R.txt symbols only).
# Usage: android-res.sh BUILD_DIR MANIFEST RES_DIR [ASSETS_DIR]
set -euo pipefail
OUT=$1; MANIFEST=$2; RES=$3; ASSETS=${4:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT2=${AAPT2:-aapt2}
command -v "$AAPT2" >/dev/null || { echo "android-res: aapt2 not found (apt-get install aapt)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res: $FRAMEWORK not found (apt-get install android-framework-res)" >&2; exit 1; }
[ -f "$MANIFEST" ] || { echo "android-res: no manifest at $MANIFEST" >&2; exit 1; }

AAR_DIR=$OUT/aar
WORK=$OUT/aapt
COMPILED=$WORK/compiled
GEN=$OUT/generated-sources/r
mkdir -p "$AAR_DIR" "$COMPILED" "$GEN" "$OUT/classes" "$OUT/test-classes"

unzip_to() { # unzip_to ZIP DIR
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$(realpath "$1")"); fi
}

# explode_aars LISTFILE CLASSES_DIR: prints the exploded dirs, in Maven's order
explode_aars() {
  local list=$1 classes=$2 aar name dir j
  [ -s "$list" ] || return 0
  # the list has no trailing newline: without the echo, read would drop the last AAR
  { tr ':' '\n' < "$list"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$AAR_DIR/$name
    if [ ! -f "$dir/.exploded" ] || [ "$aar" -nt "$dir/.exploded" ]; then
      rm -rf "$dir"; unzip_to "$aar" "$dir"
      for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$j" ]; then unzip_to "$j" "$dir/classes"; fi
      done
      rm -f "$dir/classes/META-INF/MANIFEST.MF"
      touch "$dir/.exploded"
    fi
    if [ -d "$dir/classes" ]; then cp -a "$dir/classes/." "$classes/"; fi
    echo "$dir"
  done
}

mapfile -t MAIN_AARS < <(explode_aars "$OUT/aar-main.txt" "$OUT/classes")
mapfile -t TEST_AARS < <(explode_aars "$OUT/aar-test.txt" "$OUT/test-classes")

# ---- up to date? ----
STAMP=$WORK/inputs.txt
{ cat "$OUT/aar-main.txt" "$OUT/aar-test.txt" 2>/dev/null; echo; echo "$FRAMEWORK"
  INPUTS=("$RES" "$MANIFEST"); if [ -n "$ASSETS" ] && [ -d "$ASSETS" ]; then INPUTS+=("$ASSETS"); fi
  find "${INPUTS[@]}" -type f -printf '%p %T@ %s\n' | sort; } > "$STAMP.new"
if [ -f "$OUT/app.apk" ] && [ -n "$(ls -A "$GEN")" ] && [ -f "$STAMP" ] && cmp -s "$STAMP.new" "$STAMP"; then
  echo "android-res: up to date ($OUT/app.apk)"; rm -f "$STAMP.new"; exit 0
fi
rm -f "$STAMP"

# ---- aapt2 compile ----
APP_PKG=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
[ -n "$APP_PKG" ] || { echo "android-res: no package= in $MANIFEST" >&2; exit 1; }
OVERLAYS=()
ASSET_DIRS=()
if [ -n "$ASSETS" ] && [ -d "$ASSETS" ]; then ASSET_DIRS+=(-A "$ASSETS"); fi   # the app's first
LIBS=()     # "package|R.txt" of each library
for dir in "${MAIN_AARS[@]}" "${TEST_AARS[@]}"; do
  [ -n "$dir" ] || continue
  name=$(basename "$dir")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && [ -s "$dir/R.txt" ]; then LIBS+=("$pkg|$dir/R.txt"); fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    if [ ! -f "$COMPILED/$name.zip" ]; then
      "$AAPT2" compile --dir "$dir/res" -o "$COMPILED/$name.zip.tmp"
      mv "$COMPILED/$name.zip.tmp" "$COMPILED/$name.zip"
    fi
    OVERLAYS+=(-R "$COMPILED/$name.zip")
  fi
  if [ -d "$dir/assets" ]; then ASSET_DIRS+=(-A "$dir/assets"); fi
done
rm -f "$COMPILED/app.zip"
"$AAPT2" compile --dir "$RES" -o "$COMPILED/app.zip"

# ---- aapt2 link ----
NEW=$WORK/r-new
rm -rf "$NEW"; mkdir -p "$NEW"
"$AAPT2" link -o "$OUT/app.apk.tmp" -I "$FRAMEWORK" --manifest "$MANIFEST" --auto-add-overlay \
  --java "$NEW" --output-text-symbols "$WORK/R.txt" "${ASSET_DIRS[@]}" \
  "${OVERLAYS[@]}" -R "$COMPILED/app.zip"
mv "$OUT/app.apk.tmp" "$OUT/app.apk"

# ---- library R classes: the library's own symbols (its R.txt), ids from the linked table ----
for lib in "${LIBS[@]}"; do
  pkg=${lib%%|*}; rtxt=${lib#*|}
  f=$NEW/${pkg//.//}/R.java
  [ -f "$f" ] && continue                 # two AARs with one package: the first wins
  mkdir -p "$(dirname "$f")"
  awk -v pkg="$pkg" '
    FNR == NR {                                       # the linked table
      if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); full["styleable[]" SUBSEP $3] = v }
      else full[$2 SUBSEP $3] = $4
      next
    }
    NF >= 3 {                                         # the library R.txt
      if ($1 == "int[]") { key = "styleable[]" SUBSEP $3; type = "styleable"; decl = "int[] " $3 }
      else { key = $2 SUBSEP $3; type = $2; decl = "int " $3 }
      if (!(key in full)) { missing++; next }
      if (done[key]++) next
      if (!(type in body)) types[++n] = type
      body[type] = body[type] "    public static " decl " = " full[key] ";\n"
    }
    END {
      print "/* Generated by tools/android-res.sh from the AAR R.txt and the linked resource table. */"
      print "package " pkg ";\n\npublic final class R {\n  private R() {}"
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", types[i], types[i], body[types[i]]
      print "}"
      if (missing) printf "android-res: note: %s: %d R.txt symbols not in the linked table (names from older versions of its dependencies; harmless unless its code reads them)\n", pkg, missing > "/dev/stderr"
    }' "$WORK/R.txt" "$rtxt" > "$f"
done

# ---- move into place, touching only what changed ----
( cd "$NEW" && find . -name '*.java' ) | while read -r rel; do
  cmp -s "$NEW/$rel" "$GEN/$rel" || { mkdir -p "$(dirname "$GEN/$rel")"; cp "$NEW/$rel" "$GEN/$rel"; }
done
( cd "$GEN" && find . -name '*.java' ) | while read -r rel; do
  [ -f "$NEW/$rel" ] || rm -f "$GEN/$rel"
done
mv "$STAMP.new" "$STAMP"
echo "android-res: linked $(( ${#OVERLAYS[@]} / 2 )) libraries' res + app res -> $OUT/app.apk; R for $APP_PKG + ${#LIBS[@]} library packages"
