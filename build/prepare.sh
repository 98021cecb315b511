#!/usr/bin/env bash
# Build step run by the pom in generate-sources: unpacks the AARs' classes into target/classes
# and makes R and target/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar $T/generated-sources/r
RES=(-S src/main/res)
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$T/aar/$n
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$a" -d "$d"; fi
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
done
# the test libraries' AARs (androidx.test monitor, ...) go to the tests' classes
mkdir -p $T/test-classes
for a in $T/aars-test/*.aar; do
  [ -f $T/aars/$(basename "$a") ] && continue
  d=$T/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$a" -d "$d"; fi
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $T/test-classes -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
done
# play-services' own resources (the dialog strings, google_play_services_version) and their R classes
for n in com.google.android.gms.play-services-basement-17.6.0 com.google.android.gms.play-services-base-17.6.0; do RES+=(-S $T/aar/$n/res); done
aapt package -f -m --auto-add-overlay --extra-packages com.google.android.gms.common:com.google.android.gms.base -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
# the replacement for the native library Spring-lib (stubs/spring-lib), loaded through java.library.path
if ls stubs/spring-lib/*.c >/dev/null 2>&1; then
  JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  mkdir -p $T/native
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/spring-lib/*.c -o $T/native/libSpring-lib.so
fi
# the stand-in cloud's self-signed certificate and the trust store the start and the tests use
if [ -f stubs/cloud/mkcert.sh ]; then bash stubs/cloud/mkcert.sh; fi
# the stand-ins (device, cloud, camera): plain Java programs started by the tests and the start
for s in panel cloud camera; do
  if ls stubs/$s/*.java >/dev/null 2>&1; then javac -nowarn -encoding UTF-8 -d $T/$s stubs/$s/*.java; fi
done
