/*
 * Packs files or folders into zip archives and unpacks them with the zip4j library, asking for a
 * password through a dialog when one is needed. Unzip first checks the archive. It then either
 * extracts at once or shows a password dialog, whose confirm button checks the password with
 * verify before calling unzip. unzip runs extraction on zip4j's own thread while a second thread
 * polls the shared ProgressMonitor and reports to a Handler with codes 0, 1 and 2. zip resolves
 * the output path with buildDestinationZipFilePath and returns it, and zipInputPassDiag wraps zip
 * behind a password dialog that reports with codes 5, 6 and 7.
 */
package com.lanrotro.alarmremind.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrotro.alarmremind.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import net.lingala.zip4j.progress.ProgressMonitor;

/**
 * All members are static and the only stored values are the two signature arrays, so each call
 * works only on its own arguments.
 */
public class Zip4jUtil {

    /**
     * Both signatures are four bytes long; isArchiveFile compares a file's first four bytes with
     * either one.
     */
    private static byte[] ZIP_HEADER_1 = new byte[] { 0x50, 0x4b, 0x03, 0x04 }; // 普通的zip文件格式的第一个字节必须是'P'
    private static byte[] ZIP_HEADER_2 = new byte[] { 0x50, 0x4b, 0x05, 0x06 }; // 但也有例外的也就是压缩包为空时“PK”后跟着0x05和0x06

    /**
     * 解压文件
     * @param context
     * @param zipFile 需要解压的文件路径
     * @param dest 解压出来文件存放路径
     * @param charset 需要修改文件的字符集，如果不需要修改设置为null
     * @param handler 消息处理Hanlder
     * @param isDeleteZipFile 是否解压完成后删除条目文件
     * @param otherInfo 其他需要回调给Handler的信息
     * @throws ZipException 出现文件异常时抛出此异常
     */
    public static void Unzip(Context context, File zipFile, String dest,
                             String charset, Handler handler, boolean isDeleteZipFile, String otherInfo) throws ZipException {
        ZipFile zFile = new ZipFile(zipFile);
        // An empty or null charset falls back to UTF-8, and an unknown charset name makes
        // Charset.forName throw before the archive is checked.
        zFile.setCharset(Charset.forName(TextUtils.isEmpty(charset)? "UTF-8" : charset));
        // The archive is checked before the destination directory is made, so a bad archive leaves
        // no new directory behind.
        if (!zFile.isValidZipFile()) {
            throw new ZipException("Compressed files are not illegal, may be damaged.");
        }
        File destDir = new File(dest);
        // mkdir makes only the last level of dest.
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        // For an encrypted archive this method returns as soon as the dialog is shown; extraction
        // starts later from the dialog's confirm button, and closing the dialog extracts nothing.
        if (zFile.isEncrypted()) {
            unzipInputPassDiag(context, zipFile, dest,
                    handler, isDeleteZipFile, zFile, otherInfo);
        } else {
            unzip(zipFile, dest, handler, isDeleteZipFile, zFile, otherInfo);
        }
    }

    /**
     * 构建压缩文件存放路径，
     * 如果不存在将会创建
     *
     * 不能要求别人传递的路径最后多了
     * 一个路径分隔符，我们必须替人
     * 着想，我们不难发现其实源文件
     * 路径与目的压缩文件路径可能存
     * 在以下三种关系：
     * 例如：
     * 1./mnt/sdcard/boohee/mianfragment
     * 2./mnt/sdcard/boohee/mianfragment.zip
     * 3./mnt/sdcard/boohee/(文件夹，非单个文件)
     * 根据以上三种情况来得到压缩目的
     * 地路径
     *
     * @param src
     *            被压缩文件路径
     * @param dest
     *            目的压缩文件路径
     */
    private static String buildDestinationZipFilePath(File src, String dest) {
        String newDest = "";
        // With no dest the zip goes beside src, for example /a/b/report.txt gives /a/b/report.zip
        // and the folder /a/b/pics gives /a/b/pics.zip.
        if (TextUtils.isEmpty(dest) || dest == null) {
            if (src.isDirectory()) {//压缩文件夹
                // 例如/Download/Picture/这种情况解析出来的是Picture
                newDest = src.getParent() + File.separator + src.getName() + ".zip";
            } else {
                // 例如/Download/test.txt这种情况，没有扩展名时用整个文件名
                String fileNamePrefix = src.getName().lastIndexOf(".") < 0 ? src.getName() : src.getName().substring(0,
                        src.getName().lastIndexOf("."));
                newDest = src.getParent() + File.separator + fileNamePrefix + ".zip";
            }
            return newDest;
        }
        // The directory is made before the file name is chosen, for both the folder form and the
        // full-file form of dest.
        createDestDirectoryIfNecessary(dest);// 在指定路径不存在的情况下将其创建出来
        // For example, dest /out/ with the folder /a/b/pics gives /out/pics.zip, while a dest such
        // as /out/x.zip is returned unchanged.
        if (dest.endsWith(File.separator)) {// 以/为结尾的路径名，则是个目录名
            String fileNamePrefix = "";
            if (src.isDirectory()) {
                // 如果是文件夹的话直接以文件夹名称作为压缩文件的名称
                fileNamePrefix = src.getName();
            } else {
                // 如果单单是文件的话则要去掉扩展名（有的话）
                fileNamePrefix = src.getName().lastIndexOf(".") < 0 ? src.getName() : src.getName().substring(0,
                        src.getName().lastIndexOf("."));
            }
            newDest += dest + fileNamePrefix + ".zip";
        } else {
            newDest = dest;
        }
        return newDest;
    }

    private static void createDestDirectoryIfNecessary(String dest) {
        File destDirectory = null;
        // A dest ending in the separator is itself the directory; otherwise its last part is a
        // file name, so /out/x.zip yields /out and a bare x.zip yields the working directory.
        if (dest.endsWith(File.separator)) {
            destDirectory = new File(dest);
        } else {
            // 去掉文件名，存取路径（只有文件名时为当前目录）
            destDirectory = new File(dest).getAbsoluteFile().getParentFile();
        }
        if (!destDirectory.exists()) {
            destDirectory.mkdirs();
        }
    }

    /**
     * 判断是否为压缩文件
     * @param file 文件
     * @return 是否为压缩文件
     */
    public static boolean isArchiveFile(File file) {
        // Null, folders, files shorter than four bytes and files that can't be opened or read all
        // give false.
        if (file == null) {
            return false;
        }

        if (file.isDirectory()) {
            return false;
        }

        boolean isArchive = false;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // The buffer holds exactly four bytes, so Arrays.equals compares it with a whole
            // signature; a short read or an empty file leaves length below 4 and skips the match.
            byte[] buffer = new byte[4];
            int length = 0;
            length = is.read(buffer, 0, ZIP_HEADER_1.length);
            if (length == ZIP_HEADER_1.length
                    && (Arrays.equals(ZIP_HEADER_1, buffer) || Arrays.equals(
                    ZIP_HEADER_2, buffer))) {
                isArchive = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Close errors are ignored so they can't change the answer already worked out.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
        return isArchive;
    }

    /**
     * 开始解压文件
     * @param zipFile 条目文件
     * @param dest 需要解压到的路径
     * @param handler 消息处理Hanlder
     * @param isDeleteZipFile 是否解压完成后删除条目文件
     * @param zFile 当前压缩条目
     * @param otherInfo 其他需要回调给Handler的信息
     * @throws ZipException 出现异常时抛出
     */
    private static void unzip(final File zipFile, final String dest,final Handler handler,
                              final boolean isDeleteZipFile,final ZipFile zFile,final String otherInfo) throws ZipException {
        // The monitor is shared between zip4j's extraction thread, which updates it, and the
        // polling thread below, which only reads it.
        final ProgressMonitor progressMonitor = zFile != null? zFile.getProgressMonitor() : null;
        Thread progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {//开启子线程用于获取当前的进度
                    // Without a handler no messages are sent, but the finally block still deletes
                    // the zip when asked to.
                    if (handler != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("otherInfo",otherInfo);
                        // Message 0 opens the sequence and carries otherInfo; after it, message 1
                        // is sent every 100 ms with the current PERCENT.
                        Message startMsg = new Message();
                        startMsg.what = 0;
                        startMsg.setData(bundle);
                        handler.sendMessage(startMsg);
                        while (true) {//当前进度小于等于100，开始读取进度
                            int percentDone = 0;
                            if (progressMonitor != null) {
                                percentDone = progressMonitor.getPercentDone();
                            }
                            Bundle extra = new Bundle();
                            extra.putInt("PERCENT", percentDone);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.setData(extra);
                            handler.sendMessage(msg);
                            // At 100 the same bundle is extended and sent as message 2, holding
                            // PERCENT, otherInfo and, if there are entries, destFilePath, e.g.
                            // dest /x with first entry a/b.txt gives /x/a/b.txt.
                            if (percentDone >= 100) {
                                // 解压完成，回调第一个条目的解压路径
                                extra.putString("otherInfo", otherInfo);
                                List<FileHeader> fileHeaders = zFile.getFileHeaders();
                                if ((fileHeaders != null ? fileHeaders.size() : 0) > 0) {
                                    extra.putString("destFilePath",
                                            dest + File.separator + fileHeaders.get(0).getFileName());
                                }
                                Message finishMsg = new Message();
                                finishMsg.what = 2;
                                finishMsg.setData(extra);
                                handler.sendMessage(finishMsg);
                                break;
                            }
                            //解压出错，进度不会再到100
                            if (progressMonitor != null && progressMonitor.getResult() == ProgressMonitor.Result.ERROR) {
                                // Leaving here sends no message 2, so the handler only sees the
                                // progress messages stop.
                                break;
                            }
                            Thread.sleep(100);
                        }
                    }
                } catch (ZipException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Deletion waits until the monitor leaves BUSY so the archive is not removed
                    // while zip4j still reads it; this runs after an error or without a handler
                    // too.
                    if (isDeleteZipFile) {
                        //解压结束后删除
                        while (progressMonitor != null && progressMonitor.getState() == ProgressMonitor.State.BUSY) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                        zipFile.delete();
                    }
                }
            }
        });
        //先开始解压（进度为BUSY），再启动读取进度的线程
        if (zFile != null) {
            // With run-in-thread set, extractAll returns at once and extraction goes on in zip4j's
            // own thread, which is why progress is polled rather than awaited.
            zFile.setRunInThread(true);
            zFile.extractAll(dest);
        }
        progressThread.start();
    }

    /**
     * 开始解压文件，并弹出需要密码的对话框
     * @param context
     * @param zipFile 条目文件
     * @param dest 需要解压到的路径
     * @param handler 消息处理Hanlder
     * @param isDeleteZipFile 是否解压完成后删除条目文件
     * @param zFile 当前压缩条目
     * @param otherInfo 其他需要回调给Handler的信息
     */
    private static void unzipInputPassDiag(Context context ,final File zipFile, final String dest,final Handler handler,
                                           final boolean isDeleteZipFile,final ZipFile zFile,final String otherInfo) {
        // Both password dialogs use this layout; here its remark line shows the result of verify.
        final View view = View.inflate(context.getApplicationContext(), R.layout.zip_input_passwd_diag, null);
        final AlertDialog inputDialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();
        // Outside touches don't close the dialog; only the close button does, and it sends no
        // Handler message.
        inputDialog.setCanceledOnTouchOutside(false);
        Window window = inputDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView tvConform = view.findViewById(R.id.tvConform);
        TextView tvClose = view.findViewById(R.id.tvClose);
        final TextView tvRemark = view.findViewById(R.id.tvRemark);
        final EditText etInput = view.findViewById(R.id.etInput);

        tvRemark.setText("");
        //确定按钮
        tvConform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The password stays set on zFile, so unzip below extracts with it.
                    zFile.setPassword(etInput.getText()
                            .toString().toCharArray());
                    // verify reads an entry to test the password before any file is written; a
                    // result of 1 shows the wrong-password text and 2 the wrong-or-damaged text.
                    int verifyResult = verify(zFile);
                    if (verifyResult == 0) {
                        tvRemark.setText("");
                        unzip(zipFile, dest, handler,
                                isDeleteZipFile, zFile, otherInfo);
                        // The dialog is dismissed only after extraction has started, so a failed
                        // check keeps it open for another try.
                        inputDialog.dismiss();
                    }else {
                        tvRemark.setText(verifyResult == 1 ? "密码错误！" : "密码错误或文件损坏！");
                    }
                } catch (ZipException e) {
                    e.printStackTrace();
                    tvRemark.setText("验证出错！");
                }
            }
        });
        //关闭按钮
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputDialog.isShowing()) {
                    inputDialog.dismiss();
                }
            }
        });
        inputDialog.show();
        WindowManager.LayoutParams params = inputDialog.getWindow().getAttributes();
        // The width is applied to the shown dialog as 80% of the screen width, e.g. 864 px on a
        // 1080 px screen.
        params.width = context.getResources().getDisplayMetrics().widthPixels * 80 / 100;
        inputDialog.getWindow().setAttributes(params);
    }

    /**
     * 是否正确的ZipFile
     * @param zipFile 条目文件
     * @return 0:正确,1:密码错误,2:文件损坏 ;
     */
    public static int verify(ZipFile zipFile) {
        try {
            // Only the first entry is tested, because every branch of the loop body returns; an
            // archive with no entries falls through to 2.
            for (FileHeader fileHeader : zipFile.getFileHeaders()) {
                try {
                    InputStream inputStream = zipFile.getInputStream(fileHeader);
                    byte[] readBuff = new byte[16384];
                    // Reading the entry to its end lets zip4j's read-time checks fail here rather
                    // than during extraction.
                    while (inputStream.read(readBuff) != -1) {}
                    inputStream.close();
                    return 0;
                } catch (ZipException e) {
                    e.printStackTrace();
                    // The wrong-password case is told apart only by the exception's message text.
                    if (e.getMessage().contains("Wrong password")) {//密码错误
                        System.out.println("Wrong password");
                        return 1;
                    } else {//其他异常
                        return 2;
                    }
                } catch (IOException e) {
                    System.out.println("Most probably wrong password.");
                    e.printStackTrace();
                    return 2;
                }
            }
            return 2;
        } catch (Exception e) {
            System.out.println("Some other exception occurred");
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * 压缩成ZIP 方法
     * @param src 要压缩的文件
     * @param dest 压缩文件存放路径
     * @param isCreateDir 是否在压缩文件里创建目录,仅在压缩文件为目录时有效。
     * @param passwd 密码 可以为空
     */
    public static String zip(String src, String dest, boolean isCreateDir, String passwd) {
        File srcFile = new File(src);
        // dest is replaced by the resolved path, which is also what a successful call returns.
        dest = buildDestinationZipFilePath(srcFile, dest);
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(CompressionMethod.DEFLATE);
        parameters.setCompressionLevel(CompressionLevel.NORMAL);
        //如果有密码
        if (!TextUtils.isEmpty(passwd)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        }
        try {
            ZipFile zipFile = new ZipFile(dest, passwd != null ? passwd.toCharArray() : null);
            if (srcFile.isDirectory()) {
                // 如果不创建目录的话,将直接把给定目录下的文件压缩到压缩文件,即没有目录结构
                if (!isCreateDir) {
                    // Only the entries directly inside the folder are handed to addFiles, so no
                    // entry named after the folder wraps them.
                    File[] subFiles = srcFile.listFiles();
                    ArrayList<File> temp = new ArrayList<>();
                    Collections.addAll(temp, subFiles);
                    zipFile.addFiles(temp, parameters);
                    return dest;
                }
                zipFile.addFolder(srcFile, parameters);
            } else {
                zipFile.addFile(srcFile, parameters);
            }
            return dest;
        } catch (ZipException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 压缩成ZIP，并弹出输入密码框
     * @param context 当前context
     * @param src 要压缩的文件
     * @param dest 压缩文件存放路径
     * @param isCreateDir 未使用，压缩时不在压缩文件里创建目录
     * @param handler 消息处理Hanlder
     */
    public static void zipInputPassDiag(Context context ,final String src, final String dest,
                                        final boolean isCreateDir,final Handler handler) {
        final View view = View.inflate(context.getApplicationContext(), R.layout.zip_input_passwd_diag, null);
        final AlertDialog inputDialog = new AlertDialog.Builder(context)
                .setView(view)
                .create();
        inputDialog.setCanceledOnTouchOutside(false);
        Window window = inputDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView tvConform = view.findViewById(R.id.tvConform);
        TextView tvClose = view.findViewById(R.id.tvClose);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        // The shared layout is retitled for setting a password, and the close button is relabelled
        // with its icon removed.
        tvTitle.setText("设置密码");
        tvClose.setText("不设置");
        tvClose.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        final TextView tvRemark = view.findViewById(R.id.tvRemark);
        final EditText etInput = view.findViewById(R.id.etInput);

        tvRemark.setText("");
        //确定按钮
        tvConform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  // An empty field keeps the dialog open with a hint; isCreateDir is ignored and
                  // false is passed, so a folder's contents go in without the folder entry.
                  if (!TextUtils.isEmpty(etInput.getText())) {
                      String zipDest = zip(src, dest, false,etInput.getText().toString());
                      // Message 5 carries the archive path as obj, and a null or blank result
                      // sends message 6; the dialog closes in both cases.
                      if (zipDest !=null && zipDest.trim().length()>0) {
                          handler.sendMessage(handler.obtainMessage(5, zipDest));
                      } else {
                          handler.sendMessage(handler.obtainMessage(6));
                      }
                      inputDialog.dismiss();
                  } else {
                      tvRemark.setText("密码不能为空！");
                  }
            }
        });
        //取消按钮
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 7 carries src and no archive is made here, leaving the no-password case
                // to the handler.
                Message msg = new Message();
                msg.what = 7;
                msg.obj = src;
                handler.sendMessage(msg);
                if (inputDialog.isShowing()) {
                    inputDialog.dismiss();
                }
            }
        });
        inputDialog.show();
        WindowManager.LayoutParams params = inputDialog.getWindow().getAttributes();
        // Same 80% width rule as the unzip dialog, applied after show().
        params.width = context.getResources().getDisplayMetrics().widthPixels * 80 / 100;
        inputDialog.getWindow().setAttributes(params);
    }
}
