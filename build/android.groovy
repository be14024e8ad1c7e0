// Runs in generate-sources (gmavenplus): kotlinc cannot read an .aar, so each AAR on the classpath is
// unpacked under target/aar, its classes.jar (with libs/*.jar) stands for the artifact, and Debian's
// aapt packages src/main/res with the libraries' res/ into target/resources.ap_ and writes R.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import java.util.zip.ZipEntry
import groovy.xml.XmlSlurper

def target = new File(project.build.directory)
def resDirs = []
def packages = []
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.extension = 'jar'

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}/${a.artifactId}-${a.version}")
    def jar = new File(dir, 'classes-all.jar')
    if (!jar.exists()) {
        dir.mkdirs()
        def zip = new ZipFile(a.file)
        zip.entries().each { e ->
            if (e.directory) return
            def n = e.name
            if (n == 'classes.jar' || n == 'AndroidManifest.xml' || n == 'R.txt' || n.startsWith('res/') || (n.startsWith('libs/') && n.endsWith('.jar'))) {
                def out = new File(dir, n)
                out.parentFile.mkdirs()
                out.withOutputStream { it << zip.getInputStream(e) }
            }
        }
        zip.close()
        mergeJars(jar, [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.toList() ?: []))
        patchResources(new File(dir, 'res'))
    }
    a.file = jar
    a.artifactHandler = jarHandler
    if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res')
    def rtxt = new File(dir, 'R.txt')
    if (rtxt.exists() && rtxt.length() > 0) {
        packages << new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    }
}

def mergeJars(File out, List<File> jars) {
    def seen = [] as Set
    out.withOutputStream { os ->
        def zos = new ZipOutputStream(os)
        jars.findAll { it.exists() }.each { j ->
            def zip = new ZipFile(j)
            zip.entries().each { e ->
                if (e.directory || !seen.add(e.name)) return
                zos.putNextEntry(new ZipEntry(e.name))
                zos << zip.getInputStream(e)
                zos.closeEntry()
            }
            zip.close()
        }
        zos.close()
    }
}

// aapt v1 does not know <id name="x"/> in values files nor the framework attribute android:lStar (API 31).
def patchResources(File res) {
    if (!res.exists()) return
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def text = f.getText('UTF-8')
        def patched = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                .replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        if (patched != text) f.setText(patched, 'UTF-8')
    }
}

def rDir = new File(target, 'generated-sources/r')
rDir.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(project.basedir, 'src/main/AndroidManifest.xml').path,
           '-I', project.properties['android.framework'],
           '-F', apk.path, '-J', rDir.path,
           '-S', new File(project.basedir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
if (packages) cmd += ['--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)
project.addCompileSourceRoot(rDir.path)

// Robolectric finds the manifest and the resource apk through this file on the test classpath.
def config = new File(target, 'generated-test-resources/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${new File(project.basedir, 'src/main/AndroidManifest.xml').path}\n" +
        "android_resource_apk=${apk.path}\n" +
        "android_custom_package=com.pelnedor.ohar\n"
def testResource = new org.apache.maven.model.Resource()
testResource.directory = new File(target, 'generated-test-resources').path
project.addTestResource(testResource)
