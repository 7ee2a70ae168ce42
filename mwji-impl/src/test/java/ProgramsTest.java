/*
 * Builds a Jolt repository with JoltRepUtil from a copy of boss.flds.h that ends in #endif, checks
 * the repository text, then runs MwjiInvoke over a Jolt route.
 */
import static org.junit.Assert.*;

import com.ralsarex.syscomp.SampleDb;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JoltRepUtil 写出 Jolt 仓库，示例程序 MwjiInvoke 经 Jolt 路由调用 TOUPPER
 */
public class ProgramsTest {

  @BeforeClass
  public static void writeRepository() throws Exception {
    SampleDb.load();
    // 旧仓库比新写的长；字段头文件以 #endif 结尾
    Files.write(new File("jrepository").toPath(), new byte[100000]);
    // jrepository was just filled with 100000 zero bytes, so any leftover bytes would survive
    // unless JoltRepUtil replaces the file fully. The header copy lives under target.
    File header = new File("target/guarded.flds.h");
    Files.write(header.toPath(), (new String(Files.readAllBytes(new File("src/main/resources/boss.flds.h").toPath()))
        + "#endif\n").getBytes());
    JoltRepUtil.main(new String[] { header.getPath(), "MWSVC", "SVC1", "SVC2" });
  }

  @Test
  public void testJoltRepository() throws Exception {
    String rep = new String(Files.readAllBytes(new File("jrepository").toPath()));
    assertTrue(rep.startsWith("#!JOLT1.0\r\n"));
    assertTrue(rep.contains("add SVC/TOUPPER:vs=1:ex=1:bt=STRING:\\\r\n\tbp:pn=STRING:pt=string:pf=167772161:pa=rw:ep:\r\n"));
    assertTrue(rep.contains("\r\nadd PKG/MWSVC:SVC1:SVC2:\r\n"));
    // svc2 runs to the end of the file, so the equality below also proves that nothing, such as
    // old zero bytes, follows the SVC2 block.
    String svc2 = rep.substring(rep.indexOf("add SVC/SVC2:"));
    String svc1 = rep.substring(rep.indexOf("add SVC/SVC1:"), rep.indexOf("add SVC/SVC2:"));
    assertEquals(svc1.replace("SVC1", "SVC2"), svc2);
    // split drops the trailing empty string, so this counts 12 lines in the SVC1 block.
    assertEquals(12, svc1.split("\r\n").length);
    assertTrue(svc1.contains("\tbp:pn=X_RECORDNUM:po=0:pf=33564440:pt=long:pa=rw:ep:\\\r\n"));
    assertTrue(svc1.endsWith("\tbp:pn=FEE:po=0:pf=134227739:pt=double:pa=rw:ep:\r\n"));
  }

  @Test
  public void testExampleInvokesJoltRoute() throws Exception {
    String out = SampleDb.exec(Collections.EMPTY_MAP, "MwjiInvoke", "JOLT_TOUPPER", "0731", "STRING=hello");
    // Output values print as lists, hence [HELLO].
    assertTrue(out, out.contains("输出参数：{STRING=[HELLO]}"));
  }
}
