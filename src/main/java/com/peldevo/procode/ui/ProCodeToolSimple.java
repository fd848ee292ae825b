/*
 * A Swing window takes pasted text and splits it into files under a new folder in the working
 * directory, named by the current millisecond count. A click reads the text area, builds that
 * folder path and passes both to createSourceFile. Each line starting (after trimming) with
 * "//goto " opens a new UTF-8 file at the path after the marker, and the lines that follow go into
 * it until the next marker. I/O failures are printed, the first one is rethrown at the end, and
 * the click handler shows it in an error dialog.
 */
package com.peldevo.procode.ui;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * 源代码恢复工具(简版)
 */
public class ProCodeToolSimple extends JFrame {
    private static final long serialVersionUID = -2145267777297657212L;

    /**
     * Kept so the anonymous listener, where this is the adapter, can pass the window as the dialog
     * parent.
     */
    JFrame frame = this;
    
    public ProCodeToolSimple(){
    	//初始化组件元素
    	initComponent();

    	//窗口设置
    	setVisible(true);
    	setResizable(true);
    	setAlwaysOnTop(true);
		setTitle("代码恢复工具 V1.0");
		setBounds(400,200,1200,550);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		try {
    		//设置外观
    		UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    		// The components already exist, so they must be restyled; if the look and feel cannot
    		// be loaded, the exception is ignored and the default look stays.
    		SwingUtilities.updateComponentTreeUI(this);
    	} catch (Exception e) {}
    }

    // 初始化组件元素
    private void initComponent() {
    	
    	//图标设置
    	URL url = this.getClass().getResource("/image/icon.gif");
    	// The icon is set only when the resource is on the classpath.
    	if(url != null) {
    		setIconImage(getToolkit().createImage(url));
    	}
    	
    	
    	// 代码输入区
        JTextArea textArea = new JTextArea();
        textArea.setToolTipText("请输入全部待恢复代码");
        
        JScrollPane scroll = new JScrollPane(textArea);
        scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        
        // 开始恢复代码按钮
        JButton button = new JButton("开始恢复代码");
        
        // 组件添加
        this.add(scroll,BorderLayout.CENTER);
        this.add(button, BorderLayout.SOUTH);

        // 按钮事件
        button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try{
					// 恢复文件目录
					String dir = new File(System.currentTimeMillis() + "").getCanonicalPath() + File.separator;
					// 创建文件
					createSourceFile(textArea.getText(), dir);
					// 提示
					JOptionPane.showMessageDialog(frame, "恢复文件到目录: " + dir + " 成功！", "提示", JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception ex) {
					// 错误提示
			    	JOptionPane.showMessageDialog(frame, ex.getMessage(), "系統异常", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
    }

    // 创建文本文件
    private void createSourceFile(String content, String dir) {
    	if(content == null || content.trim().length() == 0) {
    		throw new RuntimeException("输入代码不能为空");
    	}
        String[] lines = content.split("\n");
        BufferedWriter writer = null;
        IOException error = null;
        for (String line : lines) {
            try {
                if (line.trim().startsWith("//goto ")) {
                    // The previous file is closed, and so flushed, before the next one opens.
                    if (writer != null) {
                        writer.close();
                        writer = null;
                    }
                    // For "  //goto a/B.java" the index is 2 + 7 = 9, so the name is "a/B.java".
                    int index = line.indexOf("//goto ") + "//goto ".length();
                    File file = new File(dir + line.substring(index)).getCanonicalFile();
                    // A name such as "../x" resolves outside dir and is rejected; writer then
                    // stays null, so lines up to the next marker are dropped.
                    if (!file.getPath().startsWith(dir)) {
                        throw new IOException("文件路径超出恢复目录: " + line.substring(index));
                    }
                    file.getParentFile().mkdirs();
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8), 8192);
                } else if (writer != null) {
                    writer.write(line);
                    writer.newLine();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Only the first error is kept, and the loop goes on with the remaining files.
                if (error == null) {
                    error = e;
                }
            }
        }
        try {
            // Closes the last open file.
            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (error == null) {
                error = e;
            }
        }
        if (error != null) {
            throw new RuntimeException(error.getMessage(), error);
        }
    }
    
    
    //启动方法
    public static void main(String[] args) {
    	// Builds the window on the event dispatch thread.
    	SwingUtilities.invokeLater(
			() ->  new ProCodeToolSimple()
        );
    }

}
