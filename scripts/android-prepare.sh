#!/usr/bin/env bash
# Turns the AARs and the apklib that Maven copied into target/aars into what a plain JVM build
# can use: library classes into target/classes, test-only AndroidX classes into target/test-aars,
# and one aapt run that makes R (app and libraries) and target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1 gen=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-aars" "$target/aar" "$gen"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
    fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case $package in
        androidx.test*) out=$target/test-aars ;;
        *) out=$target/classes ;;
    esac
    (cd "$out" && jar xf "$dir/classes.jar" && for lib in "$dir"/libs/*.jar; do [ -e "$lib" ] && jar xf "$lib"; done; rm -rf META-INF)
    if [ "$out" = "$target/classes" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$package")
    fi
done
# viewpagerindicator ships as sources: only CirclePageIndicator and its interface are used, and
# the rest does not compile against current Android.
apklib=$target/apklib
if [ ! -d "$apklib" ]; then
    mkdir -p "$apklib/all" && (cd "$apklib/all" && jar xf "$target"/aars/library-*.apklib)
    mkdir -p "$apklib/src/com/viewpagerindicator"
    cp "$apklib"/all/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$apklib/src/com/viewpagerindicator/"
fi
res_args+=(-S "$apklib/all/res")
packages+=(com.viewpagerindicator)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -S "$base/src/main/res" "${res_args[@]}"
