/*
 * Tests reconstruct files from one text blob by calling the window's private createSourceFile
 * through reflection, the way the button handler would. Each test builds a fresh ProCodeToolSimple
 * window, restores into a JUnit temporary folder and checks the files written on disk. The text is
 * split at "//goto <path>" marker lines.
 */
package com.peldevo.procode.ui;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 源代码恢复工具测试: 在真实窗口上调用按钮事件所用的 createSourceFile
 */
class ProCodeToolSimpleTest {
    @TempDir
    Path temp;

    ProCodeToolSimple tool;

    @BeforeEach
    void openWindow() {
        tool = new ProCodeToolSimple();
    }

    @AfterEach
    void closeWindow() {
        // Disposing after every test keeps the windows opened in openWindow from piling up.
        tool.dispose();
    }

    // 与按钮事件一样: 规范路径加分隔符
    private void restore(String content, Path dir) throws Throwable {
        Method method = ProCodeToolSimple.class.getDeclaredMethod("createSourceFile", String.class, String.class);
        method.setAccessible(true);
        try {
            method.invoke(tool, content, dir.toFile().getCanonicalPath() + File.separator);
        } catch (InvocationTargetException e) {
            // Unwrapping the reflection wrapper lets assertThrows see the tool's own
            // RuntimeException and its message.
            throw e.getCause();
        }
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    void restoresEachFileWithItsLines() throws Throwable {
        restore("无关的开头\n//goto src/main/java/a/Main.java\nclass Main {\n    // 中文注释\n}\n//goto readme.txt\nhello\n", temp);

        try (Stream<Path> files = Files.walk(temp)) {
            // Separators are normalized and the list sorted, so the check holds on any OS and in
            // any walk order; text before the first marker yields no file.
            assertEquals(asList("readme.txt", "src/main/java/a/Main.java"), files.filter(Files::isRegularFile)
                    .map(f -> temp.relativize(f).toString().replace(File.separatorChar, '/')).sorted().collect(Collectors.toList()));
        }
        String nl = System.lineSeparator();
        // Every line, including the last, ends with the platform line separator, and the Chinese
        // comment must survive a UTF-8 round trip.
        assertEquals("class Main {" + nl + "    // 中文注释" + nl + "}" + nl, read(temp.resolve("src/main/java/a/Main.java")));
        assertEquals("hello" + nl, read(temp.resolve("readme.txt")));
    }

    @Test
    void blankInputIsRefused() {
        assertEquals("输入代码不能为空", assertThrows(RuntimeException.class, () -> restore(" \n ", temp)).getMessage());
    }

    @Test
    void pathLeavingTheFolderIsNotWritten() throws Throwable {
        assertEquals("文件路径超出恢复目录: ../outside.txt", assertThrows(RuntimeException.class,
                () -> restore("//goto ../outside.txt\nbad\n//goto kept.txt\ngood\n", temp.resolve("out"))).getMessage());

        // out/../outside.txt would resolve to temp/outside.txt, which must not exist.
        assertFalse(Files.exists(temp.resolve("outside.txt")));
        // The call throws, yet the later kept.txt is still expected on disk.
        assertEquals("good" + System.lineSeparator(), read(temp.resolve("out/kept.txt")));
    }
}
