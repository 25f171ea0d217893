#!/usr/bin/env bash
# Run by Maven: unpacks the classes in target/lib, links all resources into target/app.apk (for
# Robolectric) and compiles R.
set -euo pipefail
t=target
mkdir -p $t/classes $t/gen
pkgs=() res=()
for f in $t/lib/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -q -o "$f" classes.jar AndroidManifest.xml 'res/*' -d "$d" || [ $? = 11 ]
    # Debian's aapt (Android 10) takes no <id name="x"/> and no API 31 android:lStar attribute.
    [ -d "$d/res" ] && find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
    unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
for f in $t/lib/*.jar; do unzip -q -n "$f" -d $t/classes -x 'META-INF/*'; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J $t/gen -F $t/app.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
