#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks the AARs that target/aars.txt lists,
# puts their classes on the class path (target/classes), compiles src/main/res with the AARs'
# resources through Debian's aapt into target/resources.ap_ and R.java, writes each library
# package's R (and com.belnovex.android.R) over the app's ids, and tells Robolectric where the
# manifest and the resource apk are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
A=$T/aar
G=$T/generated-sources/aapt
rm -rf "$A" "$G"
mkdir -p "$A" "$G" "$T/classes/com/android/tools"

res=(-S src/main/res)
packages=(com.belnovex.android)
for aar in $(tr ':' ' ' < "$T/aars.txt"); do
  d=$A/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$T/classes"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
# The project's own zzgo replaces the one play-services-auth-base ships.
rm -rf "$T/classes/META-INF" "$T/classes/com/google/android/gms/internal/auth/zzgo.class"

# aapt v1 reads neither aapt2's macros nor attrs newer than the API-29 framework: rewrite them.
rm -rf "$A"/material-*/res/*-v31 "$A"/material-*/res/*-v34
values=$(ls "$A"/material-*/res/values/values.xml)
perl -0pi -e '
  BEGIN { local $/; open my $f, "<", shift @ARGV; $_ = <$f>; $m{$1} = $2 while m{<macro name="([^"]+)">([^<]*)</macro>}g }
  s{<attr name="android:lStar"/>}{<attr name="android_lStar" format="float"/>}g;
  s{^(\s*)<id name=}{$1<item type="id" name=}mg;
  s{<dimen name="([^"]+)">(\d+%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;
  s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;
  1 while s{\@macro/([\w.]+)}{$m{$1}}ge;
' "$values" $(grep -rlE 'lStar|<id name=|%</dimen>|macro' "$A"/*/res)
# Library layouts may name an id before the view that declares it.
perl -pi -e 's{"\@id/}{"\@+id/}g' $(find "$A" -path '*/res/layout*' -name '*.xml')
# A framework attr re-declared with a format inside a styleable keeps only its name.
perl -pi -e 's{<attr (format="[^"]*" )name="(android:[^"]+)"/>}{<attr name="$2"/>}g; s{<attr name="(android:[^"]+)" format="[^"]*"/>}{<attr name="$1"/>}g' \
  $(find "$A" -path '*/res/values*' -name '*.xml')

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J "$G" -F "$T/resources.ap_"

app=com.braretro.android.me
R=$G/${app//.//}/R.java
sed -i 's/public static final class/public static class/' "$R"
for p in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$p" = "$app" ] && continue
  mkdir -p "$G/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    sed -n 's/.*public static class \([a-z_]*\) {.*/  public static final class \1 extends '"$app"'.R.\1 {}/p' "$R"
    echo "}"; } > "$G/${p//.//}/R.java"
done

cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$app
EOF
