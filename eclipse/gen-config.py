#!/usr/bin/env python3
"""gen-config.py INSTALL_DIR [--extra DIR_OR_JAR ...] [--add DIR_OR_JAR ...]
Assembles an Equinox install (plugins/ symlinks + configuration/config.ini) from Debian's jars.
--extra: may satisfy requirements; --add: always included (our plug-ins)."""
import os, sys, shutil, zipfile, glob

SCAN_DIRS = ["/usr/share/java", "/usr/lib/java"]
ROOTS = ["org.eclipse.ui.ide.application", "org.eclipse.jdt.ui", "org.apache.felix.scr",
         "org.eclipse.equinox.event", "org.eclipse.ui.themes", "org.eclipse.e4.ui.swt.gtk",
         "org.eclipse.osgi.compatibility.state"]
START = {"org.apache.felix.scr": "@2:start", "org.eclipse.equinox.common": "@2:start",
         "org.eclipse.equinox.event": "@2:start", "org.eclipse.core.runtime": "@4:start"}
SYS = ("java.", "javax.xml", "javax.swing", "javax.naming", "javax.net", "javax.security", "javax.crypto",
       "javax.management", "javax.script", "javax.imageio", "javax.accessibility", "javax.lang.model", "javax.tools",
       "javax.annotation.processing", "javax.sql", "javax.print", "javax.sound", "javax.rmi", "javax.transaction.xa",
       "javax.smartcardio", "org.w3c.dom", "org.xml.sax", "org.ietf", "org.osgi.framework", "org.osgi.resource",
       "org.osgi.service.packageadmin", "org.osgi.service.startlevel", "org.osgi.service.url",
       "org.osgi.service.condition", "org.osgi.service.log", "org.osgi.util.tracker", "org.eclipse.osgi",
       "org.osgi.service.resolver", "sun.", "com.sun.")

def manifest(text):
    lines = []
    for ln in text.replace("\r\n", "\n").split("\n"):
        if ln.startswith(" ") and lines: lines[-1] += ln[1:]
        else: lines.append(ln)
    return dict((k.strip(), v.strip()) for k, v in (ln.split(":", 1) for ln in lines if ":" in ln))

def split(v, sep):
    out, cur, q = [], "", False
    for c in v:
        if c == '"': q = not q
        if c == sep and not q: out.append(cur.strip()); cur = ""
        else: cur += c
    if cur.strip(): out.append(cur.strip())
    return out

def clause(c):
    parts = split(c, ";")
    return [p for p in parts if "=" not in p], " ".join(p.replace(" ", "") for p in parts if "=" in p)

def vkey(v):
    return tuple(int(x) if x.isdigit() else 0 for x in (v.split(".") + ["0"] * 3)[:3])

def scan(paths):
    bundles, seen = {}, set()
    for p in paths:
        for j in (glob.glob(os.path.join(p, "*.jar")) if os.path.isdir(p) else [p]):
            rp = os.path.realpath(j)
            if rp in seen or not os.path.isfile(rp): continue
            seen.add(rp)
            try:
                with zipfile.ZipFile(rp) as z: h = manifest(z.read("META-INF/MANIFEST.MF").decode("utf-8", "replace"))
            except Exception: continue
            if "Bundle-SymbolicName" not in h: continue
            b = dict(bsn=clause(h["Bundle-SymbolicName"])[0][0], ver=h.get("Bundle-Version", "0.0.0"), path=rp,
                     exports=set(), reqb=[], imps=[], host=None)
            for c in split(h.get("Export-Package", ""), ","): b["exports"].update(clause(c)[0])
            for c in split(h.get("Require-Bundle", ""), ","):
                n, a = clause(c); b["reqb"].append((n[0], "resolution:=optional" in a))
            for c in split(h.get("Import-Package", ""), ","):
                n, a = clause(c); b["imps"] += [(x, "resolution:=optional" in a) for x in n]
            if "Fragment-Host" in h: b["host"] = clause(h["Fragment-Host"])[0][0]
            bundles.setdefault(b["bsn"], []).append(b)
    for k in bundles: bundles[k].sort(key=lambda b: vkey(b["ver"]), reverse=True)
    return bundles

def main():
    a = sys.argv[1:]
    inst = os.path.abspath(a.pop(0))
    extra, added = [], []
    while a and a[0] in ("--extra", "--add"):
        (extra if a[0] == "--extra" else added).append(os.path.abspath(a[1])); a = a[2:]
    roots = ROOTS + sorted(scan(added).keys())
    bundles = scan(added + extra + SCAN_DIRS)
    exporters = {}
    for bsn, lst in bundles.items():
        for p in lst[0]["exports"]: exporters.setdefault(p, []).append(lst[0])
    chosen, todo, missing = {}, [], []
    def add(bsn, why):
        if bsn in chosen or bsn in ("org.eclipse.osgi", "system.bundle"): return
        if bsn not in bundles: missing.append((bsn, why)); return
        chosen[bsn] = bundles[bsn][0]; todo.append(bsn)
    for r in roots: add(r, "root")
    while todo:
        b = chosen[todo.pop()]
        for n, opt in b["reqb"]:
            if not opt: add(n, "Require-Bundle of " + b["bsn"])
        for p, opt in b["imps"]:
            if opt or p.startswith(SYS) or any(p in c["exports"] for c in chosen.values()): continue
            if p in exporters: add(exporters[p][0]["bsn"], "Import-Package %s of %s" % (p, b["bsn"]))
            else: missing.append((p, "Import-Package of " + b["bsn"]))
        if b["host"]: add(b["host"], "Fragment-Host of " + b["bsn"])
    for m, why in missing: print("WARNING unresolved:", m, "(%s)" % why, file=sys.stderr)
    plugins, conf = os.path.join(inst, "plugins"), os.path.join(inst, "configuration")
    shutil.rmtree(plugins, ignore_errors=True)
    os.makedirs(plugins); os.makedirs(conf, exist_ok=True)
    osgi = bundles["org.eclipse.osgi"][0]
    fw = "org.eclipse.osgi_%s.jar" % osgi["ver"].replace(".qualifier", "")
    os.symlink(osgi["path"], os.path.join(plugins, fw))
    entries = []
    for bsn in sorted(chosen):
        name = "%s_%s.jar" % (bsn, chosen[bsn]["ver"].replace(".qualifier", ""))
        os.symlink(chosen[bsn]["path"], os.path.join(plugins, name))
        entries.append("reference:file:%s/%s%s" % (plugins, name, START.get(bsn, "")))
    with open(os.path.join(conf, "config.ini"), "w") as f:
        f.write("osgi.framework=file:%s/%s\nosgi.bundles.defaultStartLevel=4\n" % (plugins, fw))
        f.write("osgi.bundles=" + ",\\\n  ".join(entries) + "\n")
        f.write("eclipse.application=org.eclipse.ui.ide.workbench\neclipse.p2.data.area=@config.dir/../p2\n")
    print("%d bundles -> %s" % (len(chosen), conf))

main()
