#!/usr/bin/env bash
# The probe (mvn -Pprobe compile): compiles every file of src/main/java, those still out of the build
# too, with stubs/ and the generated R, and writes all the errors that kotlinc and javac give to
# <build dir>/probe/errors.txt. kotlinc goes first; javac then sees what kotlinc could make.
# Run by Maven: tools/probe.sh <project dir> <build dir> <compile class path> <kotlin compiler class path>
B="$1"; T="$2"; CP="$3"; KCP="$4"
O="$T/probe"; rm -rf "$O"; mkdir -p "$O/kt" "$O/java"
SRC=("$B/src/main/java" "$B/stubs" "$T/generated-sources/r")
java -Xmx3g -cp "$KCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect \
  -jvm-target 17 -language-version 2.0 -api-version 2.0 \
  -Xnullability-annotations=@android.annotation:warn -d "$O/kt" -cp "$CP" "${SRC[@]}" > "$O/kotlin.txt" 2>&1
find "${SRC[@]}" -name '*.java' > "$O/java-files.txt"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 --release 17 -proc:none -d "$O/java" -cp "$O/kt:$CP" \
  @"$O/java-files.txt" > "$O/javac.txt" 2>&1
{ grep -E '(^error|: error): ' "$O/kotlin.txt"; grep -E '\.java:[0-9]+: error:' "$O/javac.txt"; } \
  | sed "s#file://##; s#$B/##" > "$O/errors.txt"
echo "probe: $(grep -c '' "$O/errors.txt") errors ($(grep -cE '\.kt:' "$O/errors.txt") Kotlin, $(grep -cE '\.java:' "$O/errors.txt") Java) in $O/errors.txt"
