#!/usr/bin/env bash
# Turns src/main/res and the res/ of every AAR into the resource package (aapt v1 against Debian's
# framework-res.apk), writes the R classes of the libraries, and puts the AARs' classes on the
# class path (target/classes). Called by Maven (exec-maven-plugin) in generate-sources.
# Usage: aapt.sh <project dir> <aar dir> <R source dir> <resource package> <classes dir>
set -euo pipefail
base=$1 aars=$2 rdir=$3 apk=$4 classes=$5
work=$(dirname "$apk")/aapt-work
rm -rf "$work" "$rdir"
mkdir -p "$work/aar" "$rdir" "$classes"

# Stages a res dir, rewriting what aapt v1 cannot read.
stage() {
  local src=$1 dst=$2
  cp -r "$src" "$dst"
  find "$dst" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g'
  find "$dst" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

res_args=()
pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  d=$work/aar/$name
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    stage "$d/res" "$d/res-staged"
    res_args+=(-S "$d/res-staged")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# The app's own res (its navigation graph is an xml resource, aliased as R.navigation).
app=$work/app-res
stage "$base/src/main/res" "$app"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$app" "${res_args[@]}" \
  -J "$rdir" --extra-packages "$extra" -F "$apk"

# The checked-in R classes of com.misano.squid are compiled instead of aapt's.
rm -f "$rdir/com/misano/squid/R.java"
