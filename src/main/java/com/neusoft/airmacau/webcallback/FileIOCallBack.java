/*
 * Gives JavaScript read, write, delete, mkdir, list and directory checks on files inside the app's
 * internal files directory. Each method turns its relative path into a File through
 * resolveInFilesDir, which rejects paths that escape that directory. It then answers synchronously
 * with a JSON string built by makeResultJsonStr: code 1 with the payload on success, or code -1
 * with an ErrorType name.
 */
package com.neusoft.airmacau.webcallback;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.neusoft.airmacau.exceptions.JsonDecodeException;
import com.neusoft.airmacau.utils.JsonUtil;
import com.neusoft.airmacau.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件读写等
 */
public class FileIOCallBack extends BaseWebCallback {

    /**
     * Activity whose getFilesDir() is the root all paths are resolved against.
     */
    protected Activity parent;

    @Override
    public String getMountPoint() {
        return "nFileInterface";
    }

    public FileIOCallBack(Activity parent) {

        this.parent = parent;
    }

    // 错误枚举
    private enum ErrorType {
        /**
         * Constant names are sent verbatim as the data string of failures, so renaming one changes
         * what JavaScript sees.
         */
        JSON_DECODE,
        PARAMS_VALID,
        FILE_NOT_FOUND,
        CREATE_FAILED,
        WRITE_FAILED,
        READ_FAILED,
        DELETE_FAILED,
        IS_NOT_FILE,
        IS_DIR,
        IS_NOT_DIR,
        EXISTSED,
    }

    /**
     * Builds {"code":code,"data":data}; data may be a string, boolean, list or null, and JsonUtil
     * decides how each is serialized.
     */
    private String makeResultJsonStr(int code, Object data) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", code);
        resultMap.put("data", data);
        return JsonUtil.toJson(resultMap);
    }

    /**
     * Returns null when the path cannot be resolved or points outside the files directory; callers
     * treat null as a parameter error.
     */
    private File resolveInFilesDir(String path) {
        File base = parent.getFilesDir();
        File file = new File(base, path);
        try {
            // Canonical paths collapse . and .. segments and symlinks, so "a/../../x" resolves to
            // a sibling of the files directory and is refused.
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Appending the separator stops a sibling such as the base name plus "2" from passing
            // the prefix test; the directory itself, for example path ".", is allowed.
            if (filePath.equals(basePath) || filePath.startsWith(basePath + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    /**
     * 判断文件是否是文件夹
     * @return {code:1, data:true/false}
     */
    public String isDir(String path) {
        // Invalid or escaping paths answer false with code 1 instead of an error.
        if (StringUtil.isNullOrEmpty(path)) {
            return makeResultJsonStr(1, false);
        }
        File file = resolveInFilesDir(path);
        if (file == null) {
            return makeResultJsonStr(1, false);
        }
        boolean isDir = file.exists() && file.isDirectory();
        return makeResultJsonStr(1, isDir);
    }

    @JavascriptInterface
    /**
     * 读取文件
     * @param path 文件路径。相对沙盒路径
     * @return {code:-1/1, data:"内容/错误类型"}
     */
    public String read(String path) {
        if (StringUtil.isNullOrEmpty(path)) {
            return makeResultJsonStr(-1, ErrorType.PARAMS_VALID.name());
        }
        File file = resolveInFilesDir(path);
        if (file == null) {
            return makeResultJsonStr(-1, ErrorType.PARAMS_VALID.name());
        }

        // Checks run in order missing, then not a regular file, so a directory yields IS_NOT_FILE.
        if (!file.exists()) {
            return makeResultJsonStr(-1, ErrorType.FILE_NOT_FOUND.name());
        }

        if (!file.isFile()) {
            return makeResultJsonStr(-1, ErrorType.IS_NOT_FILE.name());
        }

        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(file);
            // Reads the file in one call into a buffer sized by available(), decoded with the
            // platform default charset.
            byte[] data = new byte[fileInputStream.available()];
            fileInputStream.read(data);
            return makeResultJsonStr(1, new String(data));
        } catch (Exception e) {
            e.printStackTrace();
            return makeResultJsonStr(-1, ErrorType.READ_FAILED.name());
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @JavascriptInterface
    /**
     * 写入文件
     * @param jsonParamsStr json字符串。{fileName:"string", data:"string", append:true/false}
     * @return {code:-1/1, data:null/错误类型}
     */
    public String write(String jsonParamsStr) {
        try {
            // 将 JSON 字符串转换为 JsonObject
            JsonObject jsonObject = JsonUtil.fromJson(jsonParamsStr);

            // 获取 JSON 中的数据
            String fileName = jsonObject.has("fileName") ? jsonObject.get("fileName").getAsString() : null;
            String data = jsonObject.has("data") ? jsonObject.get("data").getAsString() : null;
            // append defaults to false, so a write without it replaces the file contents.
            boolean append = jsonObject.has("append") ? jsonObject.get("append").getAsBoolean() : false;

            if (StringUtil.isNullOrEmpty(fileName)) {
                return makeResultJsonStr(-1, ErrorType.PARAMS_VALID.name());
            }
            File file = resolveInFilesDir(fileName);
            if (file == null) {
                return makeResultJsonStr(-1, ErrorType.PARAMS_VALID.name());
            }

            if (!file.exists()) {
                try {
                    // An exception here, such as when a parent directory is missing, reports
                    // CREATE_FAILED.
                    file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    return makeResultJsonStr(-1, ErrorType.CREATE_FAILED.name());
                }
            }
            // A path naming an existing directory skips creation and ends here.
            if (file.isDirectory()) {
                return makeResultJsonStr(-1, ErrorType.IS_DIR.name());
            }
            // Without data the file is left as it is; empty data truncates it unless appending.
            if (data == null || (append && data.isEmpty())) {
                return makeResultJsonStr(1, null);
            }

            FileOutputStream fileOutputStream = null;

            try {
                // With append false the stream truncates the file before writing; true writes at
                // its end.
                fileOutputStream = new FileOutputStream(file, append);
                // Encoded with the platform default charset, the same one read() decodes with.
                fileOutputStream.write(data.getBytes());

            } catch (Exception e) {
                e.printStackTrace();
                return makeResultJsonStr(-1, ErrorType.WRITE_FAILED.name());
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
            return makeResultJsonStr(1, null);


        } catch (JsonDecodeException e) {
            // Unparseable params end as JSON_DECODE before any parameter check runs.
            e.printStackTrace();
            return makeResultJsonStr(-1, ErrorType.JSON_DECODE.name());
        }
    }


    @JavascriptInterface
    /**
     * 删除文件
     * @param path 文件路径。相对沙盒路径
     * @return {code:-1/1, data:null/错误类型}
     */
    public String del(String path) {

        if (StringUtil.isNullOrEmpty(path)) {
            return makeResultJsonStr(-1, ErrorType.PARAMS_VALID.name());
        }
        File file = resolveInFilesDir(path);
        if (file == null) {
            return makeResultJsonStr(-1, ErrorType.PARAMS_VALID.name());
        }
        // A missing file counts as deleted and returns code 1; File.delete removes a directory
        // only when it is empty, otherwise DELETE_FAILED.
        if (file.exists() && !file.delete()) {
            return makeResultJsonStr(-1, ErrorType.DELETE_FAILED.name());
        }
        return makeResultJsonStr(1, null);
    }

    @JavascriptInterface
    /**
     * 创建文件夹
     * @param path 文件路径。相对沙盒路径
     * @return {code:-1/1, data:true/false/错误类型}
     */
    public String mkdir(String path) {
        if (StringUtil.isNullOrEmpty(path)) {
            return makeResultJsonStr(-1, ErrorType.PARAMS_VALID.name());
        }

        File file = resolveInFilesDir(path);
        if (file == null) {
            return makeResultJsonStr(-1, ErrorType.PARAMS_VALID.name());
        }
        if (!file.exists()) {

            // Creates one level only, so a missing parent makes mkdir return false, still under
            // code 1.
            return makeResultJsonStr(1, file.mkdir());
        } else {
            // Any existing entry, file or directory, reports EXISTSED.
            return makeResultJsonStr(-1, ErrorType.EXISTSED.name());
        }
    }


    @JavascriptInterface
    /**
     * 列出文件夹
     * @param path 文件路径。相对沙盒路径
     * @return {code:-1/1, data:[""]/错误类型}
     */
    public String list(String path) {
        List<String> listResult = new ArrayList<>();

        // There is no empty-path check here, so "" resolves to the files directory itself and
        // lists its top level.
        File file = resolveInFilesDir(path);
        if (file == null) {
            return makeResultJsonStr(-1, ErrorType.PARAMS_VALID.name());
        }
        if (!file.isDirectory()) {
            return makeResultJsonStr(-1, ErrorType.IS_NOT_DIR.name());
        } else {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles returns null on an I/O error; the list then stays empty and the reply
                // is still code 1.
                if (files != null) {
                    for (File f : files) {
                        listResult.add(f.getName());
                    }
                }
            }
        }

        // Names only, not paths, in whatever order listFiles returned them.
        return makeResultJsonStr(1, listResult);
    }


}
