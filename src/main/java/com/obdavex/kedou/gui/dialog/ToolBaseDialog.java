/*
 * Provides the shared frame for the media tool dialogs. Subclasses add input rows with addRow,
 * fileField or fileListField in their constructors and implement createTasks, which validates
 * input by throwing IllegalArgumentException and returns a list of Task steps. start runs those
 * steps one after another on GlobalExecutor's wait executor, spreads a 0–1000 progress bar evenly
 * across them, and appends each output path or failure to the log. The worker thread touches
 * widgets only through SwingUtilities.invokeLater. The static helpers check file inputs, name
 * outputs beside their inputs and build the ffmpeg tasks that subclasses combine.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.io.file.FileNameUtil;
import cn.hutool.core.util.StrUtil;

import com.obdavex.client.component.GlobalExecutor;
import com.obdavex.common.utils.FfmpegRunner;
import com.obdavex.kedou.App;
import com.obdavex.kedou.utils.ComponentUtil;
import com.obdavex.kedou.utils.OpenDirectoryUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * 工具箱对话框的公共部分：上方是各工具的输入项，下方是输出文件与错误记录、进度条和开始按钮。
 * 子类在 createTasks 中检查输入并给出要执行的步骤，步骤在后台依次执行
 */
public abstract class ToolBaseDialog extends JDialog {

    /**
     * Lowercase on purpose: listFiles lowercases each file's extension before matching, so
     * clip.MP4 is included too.
     */
    static final List<String> VIDEO_EXTS = List.of("mp4", "flv", "mkv", "ts", "mov", "avi", "webm", "m4v", "wmv");

    /**
     * 一个处理步骤：生成输出文件并返回它们，过程中报告 0~1 的进度
     */
    protected interface Task {
        /**
         * progress takes this step's own fraction from 0 to 1; the returned files are logged, and
         * a thrown exception fails only this step.
         */
        List<File> run(DoubleConsumer progress) throws Exception;
    }

    private final JPanel formPanel = new JPanel(new GridBagLayout());
    /**
     * Next GridBag row for addRow; incremented on each call, so rows appear in the order they are
     * added.
     */
    private int formRow;
    final JTextArea logArea = new JTextArea(8, 60);
    /**
     * Range 0–1000 gives 0.1% resolution: a fraction of 0.5 shows as 500.
     */
    final JProgressBar progressBar = new JProgressBar(0, 1000);
    final JButton startButton = new JButton("开始");

    protected ToolBaseDialog(String title) {
        super(App.mainFrame, title, false);
        logArea.setEditable(false);
        progressBar.setStringPainted(true);
        startButton.addActionListener(e -> start());
        JPanel bottom = new JPanel(new BorderLayout(8, 0));
        bottom.add(progressBar, BorderLayout.CENTER);
        bottom.add(startButton, BorderLayout.EAST);
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(new EmptyBorder(12, 12, 12, 12));
        content.add(formPanel, BorderLayout.NORTH);
        content.add(new JScrollPane(logArea), BorderLayout.CENTER);
        content.add(bottom, BorderLayout.SOUTH);
        setContentPane(content);
        ComponentUtil.setESCKey(this);
        ComponentUtil.setPreferSizeAndLocateToCenter(this, 0.45, 0.55);
    }

    /**
     * 检查输入并给出处理步骤；输入不全或有误时抛出带提示的 IllegalArgumentException
     */
    protected abstract List<Task> createTasks();

    /**
     * 开始处理：输入有误时提示并返回 null，否则在后台依次执行各步骤，记录输出文件或错误
     */
    Future<?> start() {
        List<Task> tasks;
        try {
            // Runs on the event thread when started from the button, so input errors can be shown
            // at once. Only IllegalArgumentException is caught, and in that case null is returned
            // with the button still enabled.
            tasks = createTasks();
        } catch (IllegalArgumentException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
            return null;
        }
        // Kept disabled until the worker finishes, so the button cannot start a second run while
        // one is going.
        startButton.setEnabled(false);
        progressBar.setValue(0);
        return GlobalExecutor.getWaitExecutor().submit(() -> {
            for (int i = 0; i < tasks.size(); i++) {
                // Effectively final copy of i for the progress lambda.
                int done = i;
                try {
                    // Overall progress is (steps done + step fraction) / step count: with 4 steps,
                    // step index 2 at 0.5 gives (2 + 0.5) / 4 = 0.625, shown as 625.
                    for (File out : tasks.get(i).run(p -> showProgress((done + p) / tasks.size()))) {
                        log("输出文件：" + out.getAbsolutePath());
                    }
                } catch (Exception e) {
                    log("失败：" + e.getMessage());
                }
                // Snaps the bar to the end of this step, so a step that fails or reports no
                // progress still moves it forward.
                showProgress((i + 1.0) / tasks.size());
            }
            // Re-enabled only after every step has run.
            SwingUtilities.invokeLater(() -> startButton.setEnabled(true));
        });
    }

    private void showProgress(double progress) {
        // Converts the 0–1 fraction to bar units on the event thread, because callers run on the
        // worker.
        SwingUtilities.invokeLater(() -> progressBar.setValue((int) (progress * 1000)));
    }

    private void log(String line) {
        // Appends on the event thread for the same reason.
        SwingUtilities.invokeLater(() -> logArea.append(line + "\n"));
    }

    /**
     * 表单加一行：标签、输入项和右侧按钮
     */
    protected void addRow(String label, JComponent field, JComponent... buttons) {
        // Each row has three cells: a left-aligned label at natural width, the field filling and
        // taking all extra width (weightx 1), and a vertical stack of buttons that takes no extra
        // width. The same constraints object is reused, so the buttons cell keeps the horizontal
        // fill. With no buttons, an empty panel is still added.
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = formRow++;
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;
        formPanel.add(new JLabel(label), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        formPanel.add(field, c);
        JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 0, 3));
        Arrays.stream(buttons).forEach(buttonPanel::add);
        c.weightx = 0;
        formPanel.add(buttonPanel, c);
    }

    /**
     * 选择单个文件（dir 为 true 时选文件夹）的输入框
     */
    protected JTextField fileField(String label, boolean dir) {
        // Returned so the subclass can read the path later; the choose button fills it in.
        JTextField field = new JTextField(36);
        JButton choose = new JButton("选择");
        choose.addActionListener(e -> {
            File file = dir ? OpenDirectoryUtil.openDir(this) : OpenDirectoryUtil.openFile(this);
            // A cancelled chooser gives null and leaves the typed text unchanged.
            if (file != null) {
                field.setText(file.getAbsolutePath());
            }
        });
        addRow(label, field, choose);
        return field;
    }

    /**
     * 多个文件的输入框，一行一个路径；可逐个添加文件，或添加文件夹里扩展名在 exts 中的全部文件
     */
    protected JTextArea fileListField(String label, List<String> exts) {
        JTextArea area = new JTextArea(5, 36);
        JButton addFile = new JButton("添加文件");
        // Stream.ofNullable turns a cancelled choice (null) into an empty list, so nothing is
        // appended.
        addFile.addActionListener(e -> appendPaths(area, Stream.ofNullable(OpenDirectoryUtil.openFile(this)).toList()));
        JButton addDir = new JButton("添加文件夹");
        // A cancelled folder choice passes null, which listFiles turns into an empty list.
        addDir.addActionListener(e -> appendPaths(area, listFiles(OpenDirectoryUtil.openDir(this), exts)));
        JButton clear = new JButton("清空");
        clear.addActionListener(e -> area.setText(""));
        addRow(label, new JScrollPane(area), addFile, addDir, clear);
        return area;
    }

    private static void appendPaths(JTextArea area, List<File> files) {
        for (File file : files) {
            String text = area.getText();
            // A line break is added before the path only when the area already has text that does
            // not end with one, so a hand-typed last line is not joined: "a.mp4" plus b gives
            // "a.mp4\nb\n".
            area.append((text.isEmpty() || text.endsWith("\n") ? "" : "\n") + file.getAbsolutePath() + "\n");
        }
    }

    /**
     * 文件夹中扩展名在 exts 中的文件，按名称排序；dir 为 null 时为空
     */
    static List<File> listFiles(File dir, List<String> exts) {
        // File.listFiles returns null when the path is not a readable folder, which becomes an
        // empty array. Only regular files whose lowercased extension is in exts are kept, sorted
        // by File's natural path order.
        File[] files = dir == null ? null : dir.listFiles();
        return Arrays.stream(Objects.requireNonNullElse(files, new File[0]))
                .filter(f -> f.isFile() && exts.contains(FileNameUtil.extName(f).toLowerCase())).sorted().toList();
    }

    /**
     * 输入框中的文件或文件夹，未填写或不存在时抛出提示
     */
    static File existingFile(JTextField field, String name) {
        // A blank field fails with a prompt that names the missing input.
        if (StrUtil.isBlank(field.getText())) {
            throw new IllegalArgumentException("请选择" + name);
        }
        return existing(field.getText());
    }

    /**
     * 多文件输入框中的全部文件，至少 min 个，每个都要存在
     */
    static List<File> existingFiles(JTextArea area, int min) {
        // Splits on line breaks, trimming and dropping empty lines, then checks each path in
        // order; the first missing file throws before the count is checked.
        List<File> files = StrUtil.split(area.getText(), '\n', true, true).stream().map(ToolBaseDialog::existing).toList();
        // E.g. with min 2 and one valid line, the error asks for at least 2 files.
        if (files.size() < min) {
            throw new IllegalArgumentException(min > 1 ? "请至少添加" + min + "个文件" : "请添加文件");
        }
        return files;
    }

    private static File existing(String path) {
        // Made absolute so a relative typed path resolves against the working directory and the
        // error shows the full path; exists() also accepts folders.
        File file = new File(path.trim()).getAbsoluteFile();
        if (!file.exists()) {
            throw new IllegalArgumentException("文件不存在：" + file.getPath());
        }
        return file;
    }

    /**
     * 与输入同目录的输出文件：输入名_suffix.ext
     */
    static File output(File input, String suffix, String ext) {
        // E.g. /v/clip.mkv with suffix compress and ext mp4 gives /v/clip_compress.mp4. Inputs
        // from existing() are absolute, so the parent folder is set.
        return new File(input.getParentFile(), FileNameUtil.mainName(input) + "_" + suffix + "." + ext);
    }

    /**
     * 转成 H.264 + AAC 的 MP4 所用参数，crf 越大文件越小
     */
    static String[] h264Args(int crf) {
        // yuv420p keeps the output playable by common decoders, and +faststart moves the index to
        // the front of the file so playback can start before the whole file is read.
        return new String[]{"-c:v", "libx264", "-preset", "veryfast", "-crf", String.valueOf(crf), "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-movflags", "+faststart"};
    }

    /**
     * 用 ffmpeg 生成 output 的步骤，args 为 output 之前的参数；totalSeconds 在执行时求出，用于计算进度
     */
    static Task ffmpegTask(File output, DoubleSupplier totalSeconds, String... args) {
        // Builds a new command list on each run, so args is never changed, and appends the output
        // path last, as ffmpeg expects. totalSeconds is evaluated here on the worker, so any
        // duration probing stays off the event thread.
        return progress -> {
            List<String> cmd = new ArrayList<>(List.of(args));
            cmd.add(output.getAbsolutePath());
            try {
                FfmpegRunner.ffmpeg(cmd, totalSeconds.getAsDouble(), progress);
            } catch (IOException e) {
                // Rewrapped with the output file name so the log shows which file failed; other
                // exceptions pass through unchanged.
                throw new IOException(output.getName() + "：" + e.getMessage());
            }
            return List.of(output);
        };
    }
}
