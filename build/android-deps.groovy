// Run by gmavenplus (execute goal) in generate-sources. Bindings: project, session, log, properties.
//
// Why: androidx POMs (Gradle-generated, KMP) reference many AAR-only artifacts without <type>aar</type>
// and pin versions with hard ranges, so plain Maven resolution of the androidx graph fails
// ("Could not find artifact ...-android:jar"). Instead of declaring them as Maven <dependencies>,
// the androidx/Google coordinates are listed in the pom property "android.deps"; this script
//  1. collects their graph with Maven's own resolver (POMs only; versions pinned by the pom's
//     <dependencyManagement>, incl. the Compose BOM),
//  2. resolves every node, falling back to the .aar when no .jar exists,
//  3. unpacks each AAR (classes.jar, libs/*.jar, res/, AndroidManifest.xml) under target/aars,
//  4. adds all jars as resolved compile-scope artifacts of the project (compile + test class path),
//  5. runs Debian's aapt over the app res + all AAR res dirs -> R.java for the app and for every
//     library package (--extra-packages), plus target/resources.ap_ for Robolectric binary resources,
//  6. writes a stub BuildConfig.java,
//  7. copies src/main/java to target/src-main, leaving out the files listed in the pom property build.excluded.
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.graph.Dependency as ADep
import org.eclipse.aether.artifact.DefaultArtifact as AArt
import org.eclipse.aether.resolution.ArtifactRequest
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)

// ---- the sources that compile: src/main/java less build.excluded ----
def srcRoot = new File(base, project.properties['main.src.dir'] ?: 'src/main/java')
def pkgRoot = new File(srcRoot, 'com/dordetor')
def excluded = (project.properties['build.excluded'] ?: '').split(/\s+/).findAll { it }
def srcOut = new File(target, 'src-main')
srcOut.deleteDir(); srcOut.mkdirs()
srcRoot.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = pkgRoot.toPath().relativize(f.toPath()).toString().replace('\\', '/')
    if (excluded.any { e -> e.endsWith('/') ? rel.startsWith(e) : rel == e }) return
    def out = new File(srcOut, srcRoot.toPath().relativize(f.toPath()).toString()); out.parentFile.mkdirs()
    out.bytes = f.bytes
}
def aarDir = new File(target, 'aars'); aarDir.mkdirs()
def genR = new File(target, 'generated-sources/android'); genR.mkdirs()

RepositorySystem repoSystem = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories

def ext = { String type -> (type == null || type == 'jar' || type == 'bundle') ? 'jar' : type }
def managed = (project.dependencyManagement?.dependencies ?: []).findAll { it.version }.collect { d ->
    new ADep(new AArt(d.groupId, d.artifactId, d.classifier ?: '', ext(d.type), d.version), d.scope ?: 'compile')
}
def handler = new DefaultArtifactHandler('jar'); handler.addedToClasspath = true
def resDirs = []    // res dirs of AARs
def pkgs = [] as LinkedHashSet
def extraArts = []
def allAdded = []
def aarManifests = [compile: [], test: []]   // AndroidManifest.xml of each unpacked AAR, by scope
def collectDeps = { String prop, String scope ->
def coords = (project.properties[prop] ?: '').split(/[\s,]+/).findAll { it }
def managedVersion = { g, a -> (project.dependencyManagement?.dependencies ?: []).find { it.groupId == g && it.artifactId == a }?.version }
def roots = coords.collect { c ->
    def p = c.split(':')   // g:a[:v[:ext]]  (no version or '-' = take it from <dependencyManagement>, e.g. the Compose BOM)
    def v = (p.length > 2 && p[2] != '-') ? p[2] : managedVersion(p[0], p[1])
    if (!v) throw new RuntimeException("no version for ${c}")
    new ADep(new AArt(p[0], p[1], '', p.length > 3 ? p[3] : 'jar', v), 'compile')
}
def req = new CollectRequest(roots, managed, repos)
def node = repoSystem.collectDependencies(repoSession, req).root
def nodes = []   // preorder walk (aether-util is not visible to plugins)
def walk; walk = { n -> nodes << n; n.children.each { walk(it) } }
walk(node)

// artifacts Maven already resolved normally (kotlin stdlib, coroutines, okhttp, ...) win
def existing = (project.artifacts.findAll { it.artifactHandler.addedToClasspath } + extraArts).collect { "${it.groupId}:${it.artifactId}".toString() } as Set
log.info("android-deps: ${project.artifacts.size()} Maven-resolved artifacts, ${nodes.size()} androidx graph nodes")

def resolve = { AArt a ->
    def r = new ArtifactRequest(a, repos, null)
    repoSystem.resolveArtifact(repoSession, r).artifact
}
def hasClasses = { File jar -> def z = new ZipFile(jar); try { z.entries().any { it.name.endsWith('.class') } } finally { z.close() } }

def added = []      // [ga, version, jar]
    def missing = []
def seen = [] as Set
nodes.each { n ->
    def a = n.dependency?.artifact
    if (a == null) return
    def ga = "${a.groupId}:${a.artifactId}".toString()
    if (existing.contains(ga) || !seen.add(ga)) return
    if (n.dependency.scope in ['test', 'system']) return
    def res = null
    if (a.extension == 'jar') {
        try { res = resolve(a) } catch (e) { res = null }
        if (res == null) {   // AAR referenced without <type>aar</type>
            try { res = resolve(new AArt(a.groupId, a.artifactId, a.classifier, 'aar', a.version)) } catch (e) { res = null }
        }
    } else {
        try { res = resolve(a) } catch (e) { res = null }
    }
    if (res == null) {   // e.g. KMP root modules that publish only a POM: their -android module is in the graph too
        log.debug("android-deps: no jar/aar for ${a} (skipped)")
        missing << a.toString()
        return
    }
    def f = res.file
    if (res.extension == 'aar') {
        def out = new File(aarDir, "${a.groupId}-${a.artifactId}-${a.version}")
        if (!new File(out, '.done').exists()) {
            out.mkdirs()
            def z = new ZipFile(f)
            z.entries().each { e ->
                if (e.isDirectory()) return
                def dst = new File(out, e.name); dst.parentFile.mkdirs()
                dst.withOutputStream { os -> os << z.getInputStream(e) }
            }
            z.close()
            new File(out, '.done').text = 'ok'
        }
        def cj = new File(out, 'classes.jar')
        if (cj.exists()) added << [ga, a.version, cj]
        new File(out, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { added << ["${ga}:${it.name}".toString(), a.version, it] }
        def mf = new File(out, 'AndroidManifest.xml')
        if (mf.exists()) aarManifests[scope] << mf
        def rdir = new File(out, 'res')
        def rtxt = new File(out, 'R.txt')
        if (mf.exists() && rtxt.exists() && rtxt.length() > 0) {
            def pkg = (mf.text =~ /package="([^"]+)"/)
            if (pkg.find()) pkgs << pkg.group(1)
            if (rdir.isDirectory() && rdir.list().length > 0) resDirs << rdir
        }
    } else if (f.name.endsWith('.jar') && hasClasses(f)) {
        added << [ga, a.version, f]
    }
}

new File(target, "android-missing-${scope}.txt").text = missing.join('\n') + '\n'
def newArts = added.collect { ga, v, File jar ->
    def p = ga.split(':')
    def art = new org.apache.maven.artifact.DefaultArtifact(p[0], p[1] + (p.length > 2 ? '-' + p[2].replace('.jar', '') : ''), v, scope, 'jar', null, handler)
    art.file = jar; art.resolved = true
    art
}
extraArts.addAll(newArts); allAdded.addAll(added)
}
collectDeps('android.deps', 'compile')
collectDeps('android.test.deps', 'test')   // e.g. androidx.test:monitor, which Robolectric needs as an AAR
def all = new LinkedHashSet(project.artifacts); all.addAll(extraArts)
project.resolvedArtifacts = all
new File(target, 'android-classpath.txt').text = allAdded.collect { it[2].absolutePath }.join('\n') + '\n'
log.info("android-deps: added ${extraArts.size()} jars to the class path (list in target/android-classpath.txt)")

// ---- aapt: R.java for the app + all library packages, and a resource apk for Robolectric ----
def appPkg = project.properties['android.package']
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appRes = new File(base, 'src/main/res')
def fw = project.properties['android.framework.res'] ?: '/usr/share/android-framework-res/framework-res.apk'
// ---- merged manifest for Robolectric: app manifest + <application> children of the TEST AARs' manifests
// (e.g. ui-test-manifest declares androidx.activity.ComponentActivity for createComposeRule()) + those of
// src/test/AndroidManifest.xml (test-only activities such as SmokeActivity for createAndroidComposeRule).
// Robolectric resolves activities (ActivityScenario / createComposeRule) through the PackageManager, which
// it fills from the manifest compiled into resources.ap_, so aapt gets the merged manifest.
// Compile-scope AAR manifests are NOT merged (their providers/initializers would start in every test).
def testMf = new File(base, 'src/test/AndroidManifest.xml')
def mergeFrom = aarManifests.test + (testMf.exists() ? [testMf] : [])
def mergedManifest = new File(target, 'merged-manifest/AndroidManifest.xml'); mergedManifest.parentFile.mkdirs()
def mt = manifest.getText('UTF-8')
def frag = new StringBuilder()
mergeFrom.each { File f ->
    def m = (f.getText('UTF-8') =~ /(?s)<application\b[^>]*?(?<!\/)>(.*?)<\/application>/)
    if (m.find() && m.group(1).trim()) frag << "\n        <!-- merged from ${f.path} -->" << m.group(1).replace('${applicationId}', appPkg)
}
if (frag.length() > 0) {
    def selfClosing = (mt =~ /(?s)<application\b([^>]*?)\/>/)
    if (selfClosing.find()) mt = mt.substring(0, selfClosing.start()) + "<application${selfClosing.group(1)}>${frag}\n    </application>" + mt.substring(selfClosing.end())
    else mt = mt.replaceFirst(/<\/application>/, java.util.regex.Matcher.quoteReplacement(frag.toString() + '\n    </application>'))
}
mergedManifest.setText(mt, 'UTF-8')
def aaptManifest = (session.userProperties['android.mergedManifestInAapt'] ?: 'true') == 'true' ? mergedManifest : manifest
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', aaptManifest.path, '-I', fw, '-J', genR.path, '-F', new File(target, 'resources.ap_').path,
           '--custom-package', appPkg]
if (appRes.isDirectory()) { cmd += ['-S', appRes.path] }
// aapt v1 (Debian, Android 10) predates some aapt2-only syntax in modern AARs: rewrite a copy
def fixedRoot = new File(target, 'aar-res')
resDirs.each { File rd ->
    def dst = new File(fixedRoot, rd.parentFile.name)
    def marker = new File(fixedRoot, rd.parentFile.name + '.done')
    if (!marker.exists()) {
        rd.eachFileRecurse(groovy.io.FileType.FILES) { f ->
            def rel = rd.toPath().relativize(f.toPath()).toString()
            // framework-res.apk is API 29: drop -v30+ qualified folders (they use attrs aapt cannot resolve)
            def api = (f.parentFile.name =~ /-v(\d+)$/)
            if (api.find() && api.group(1).toInteger() > 29) return
            def out = new File(dst, rel); out.parentFile.mkdirs()
            if (f.name.endsWith('.xml')) {
                def t = f.getText('UTF-8')
                t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                t = t.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
                // android:lStar (API 31) is unknown to the API 29 framework-res.apk
                t = t.replaceAll(/<attr\s+name="android:lStar"\s*\/>/, '')
                t = t.replaceAll(/\s+android:lStar="[^"]*"/, '')
                out.setText(t, 'UTF-8')
            } else {
                out.bytes = f.bytes
            }
        }
        marker.text = 'ok'
    }
    if (dst.isDirectory()) cmd += ['-S', dst.path]
}
def extra = pkgs.findAll { it != appPkg }
if (extra && (session.userProperties['android.libraryR'] ?: project.properties['android.libraryR']) != 'false') cmd += ['--extra-packages', extra.join(':')]
new File(target, 'aapt-cmd.txt').text = cmd.join(' ') + '\n'
def proc = cmd.execute()
def sout = new StringBuilder(), serr = new StringBuilder()
proc.consumeProcessOutput(sout, serr); def rc = proc.waitFor()
new File(target, 'aapt-out.txt').text = sout.toString() + serr.toString()
if (rc != 0) {
    log.warn("aapt failed (rc=${rc}); see target/aapt-out.txt and target/aapt-cmd.txt")
    if (project.properties['android.aapt.failOnError'] == 'true') throw new RuntimeException('aapt failed')
} else {
    log.info("aapt: generated R for ${appPkg} + ${extra.size()} library packages")
}

// ---- BuildConfig stub ----
def bc = new File(genR, appPkg.replace('.', '/') + '/BuildConfig.java'); bc.parentFile.mkdirs()
bc.text = """package ${appPkg};
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "${appPkg}";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "${project.version}";
}
"""
project.addCompileSourceRoot(genR.path)

// ---- Robolectric binary-resources config (what AGP's includeAndroidResources writes) ----
def trDir = new File(target, 'generated-test-resources/android')
def tc = new File(trDir, 'com/android/tools/test_config.properties'); tc.parentFile.mkdirs()
tc.text = [
    "android_merged_manifest=${mergedManifest.absolutePath}",
    "android_merged_resources=${appRes.absolutePath}",
    "android_merged_assets=${new File(base, 'src/main/assets').absolutePath}",
    "android_resource_apk=${new File(target, 'resources.ap_').absolutePath}",
    "android_custom_package=${appPkg}",
].join('\n') + '\n'
def r = new org.apache.maven.model.Resource(); r.directory = trDir.path
project.addTestResource(r)
