#!/bin/bash
# Starts Eclipse 4.26, assembled from Debian's packages, with the ZenmeFen plug-in (build it first: mvn -B package -DskipTests).
# usage: eclipse/run.sh [-w WORKSPACE] [-s SHOT.png [-t SECONDS]] [-- eclipse args]
# Shows on $DISPLAY if set, else under Xvfb; -s takes a screenshot (own Xvfb) after SECONDS (default 40).
# env: APP (default the IDE workbench; zenmefen.tests runs the in-host tests in a fresh workspace), NOGUI=1 (no X),
#      TIMEOUT (seconds, default none), JVM_ARGS
set -u
H=$(cd "$(dirname "$0")" && pwd)
T=$H/target; W=$T/wrapped; A=$T/run-$$/add; I=$T/run-$$/ide
APP=${APP:-org.eclipse.ui.ide.workbench}
WS=$T/workspace; SHOT=""; DELAY=40
[ $APP = zenmefen.tests ] && WS=$T/run-$$/workspace
trap "rm -rf $T/run-$$" EXIT
while [ $# -gt 0 ]; do
  case "$1" in
    -w) WS=$2; shift 2;;
    -s) SHOT=$2; shift 2;;
    -t) DELAY=$2; shift 2;;
    --) shift; break;;
    *) break;;
  esac
done
if [ ! -f $W/org.eclipse.swt_3.122.0.jar ]; then
  # the few Debian jars without a usable OSGi manifest
  mkdir -p $W; C=/usr/share/java/osgi.cmpn.jar; cd $W
  python3 $H/wrap.py $C org.osgi.service.prefs_1.1.1.jar org.osgi.service.prefs 1.1.1 --only org.osgi.service.prefs
  python3 $H/wrap.py $C org.osgi.service.event_1.4.0.jar org.osgi.service.event 1.4.0 --only org.osgi.service.event
  python3 $H/wrap.py $C org.osgi.service.cm_1.6.0.jar org.osgi.service.cm 1.6.0 --only org.osgi.service.cm
  python3 $H/wrap.py $C org.osgi.util.function_1.1.0.jar org.osgi.util.function 1.1.0 --only org.osgi.util.function
  python3 $H/wrap.py $C org.osgi.util.promise_1.1.0.jar org.osgi.util.promise 1.1.0 --only org.osgi.util.promise \
    --import 'org.osgi.util.function;version="[1.1,2)"'
  python3 $H/wrap.py /usr/share/java/bcprov.jar bcprov_1.72.0.jar bcprov 1.72.0
  python3 $H/wrap.py /usr/share/java/bcutil.jar bcutil_1.72.0.jar bcutil 1.72.0 --require bcprov
  python3 $H/wrap.py /usr/share/java/bcpg.jar bcpg_1.72.0.jar bcpg 1.72.0 --require bcprov --require bcutil
  python3 $H/patch-swt.py /usr/share/java/org.eclipse.swt-4.x.jar org.eclipse.swt_3.122.0.jar 3.122.0
  cd - >/dev/null
fi >&2 || exit 2
# our bundles: the plug-in, its test fragment and its runtime dependencies (plain jars get wrapped)
mkdir -p $A
for j in $H/../zenmefen-plugin/target/*.jar $H/../zenmefen-plugin/target/bundles/*.jar; do
  [ -f "$j" ] || { echo "no plug-in build: run mvn -B package -DskipTests first" >&2; exit 2; }
  n=$(basename $j .jar)
  if unzip -p $j META-INF/MANIFEST.MF | grep -q Bundle-SymbolicName; then ln -s $j $A/
  else python3 $H/wrap.py $j $A/$n.jar $(echo ${n%-[0-9]*} | tr - .) ${n##*-} >/dev/null; fi
done
python3 $H/gen-config.py $I --extra $W --add $A >&2 || exit 2
CMD=(timeout ${TIMEOUT:-0} java -Xmx2g -Djava.library.path=/usr/lib/jni -Dorg.eclipse.swt.browser.DefaultType=none
  ${JVM_ARGS:-} -jar /usr/share/java/equinox-launcher.jar -install $I -configuration $I/configuration
  -data "$WS" -application "$APP" -nosplash -consoleLog -clean "$@")
export GDK_BACKEND=x11
if [ "${NOGUI:-0}" = 1 ]; then
  "${CMD[@]}"; RC=$?
elif [ -n "$SHOT" ]; then
  N=90; while [ -e /tmp/.X11-unix/X$N ] || [ -e /tmp/.X$N-lock ]; do N=$((N+1)); done
  Xvfb :$N -screen 0 1280x900x24 -nolisten tcp >/dev/null 2>&1 & XPID=$!
  sleep 1
  DISPLAY=:$N "${CMD[@]}" & EPID=$!
  ( sleep $DELAY; DISPLAY=:$N xwd -root -silent | convert xwd:- "$SHOT" && echo "screenshot -> $SHOT" >&2 ) &
  wait $EPID; RC=$?
  kill $XPID 2>/dev/null
elif [ -n "${DISPLAY:-}" ]; then
  "${CMD[@]}"; RC=$?
else
  xvfb-run -a -s "-screen 0 1280x900x24" "${CMD[@]}"; RC=$?
fi
exit $RC
