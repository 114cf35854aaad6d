/*
 * Holds plugin records in a concurrent map where each record is stored under its name and again
 * under its alias, so one PluginInfo can sit under two keys. add merges into existing records and
 * register replaces them. Reads go through a HashSet copy of the values, so each record appears
 * once. load fills the map from a JSON array in file p.l inside the app's private p_a directory,
 * and save writes the distinct records back to that file.
 */
package plugin.info;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import plugin.log.PluginLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import fileio.Encodings;
import fileio.FileIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理所有的插件的信息，以及进行持久化
 */
public class PluginInfoList implements Iterable<PluginInfo> {

    public static final String TAG = "PluginInfoList";

    /**
     * Keys are names and aliases; values are never null, since ConcurrentHashMap rejects null
     * values.
     */
    public final ConcurrentHashMap<String, PluginInfo> plugins = new ConcurrentHashMap<String, PluginInfo>();

    /**
     * For example, name "a" and alias "b" give two keys pointing at the same record; an empty name
     * or alias adds no key.
     */
    private void putByNameAndAlias(PluginInfo pi) {   //按名称和别名put
        if (pi == null) {
            return;
        }

        if (!TextUtils.isEmpty(pi.getName())) {
            putOrMerge(pi.getName(), pi);
        }
        if (!TextUtils.isEmpty(pi.getAlias())) {
            putOrMerge(pi.getAlias(), pi);
        }
    }

    /**
     * A record stored under both its name and its alias is equal to itself, so the HashSet keeps
     * it once; callers get a snapshot that later map changes do not alter.
     */
    private Collection<PluginInfo> copyValues() {  //返回plugins中所有值的副本集合
        return new HashSet<PluginInfo>(plugins.values());
    }

    /**
     * getDir creates the p_a directory when it is missing, so load and save need no separate
     * setup.
     */
    private File getStorageFile(Context c) {  //根据p.l文件构建文件对象，返回该对象
        // 目录
        File dir = c.getDir("p_a", Context.MODE_PRIVATE);
        // 返回文件
        return new File(dir, "p.l");
    }

    /**
     * An existing record is updated in place with updateAll and kept, so any other key pointing at
     * the same old object sees the new data too; a new key simply stores value.
     */
    private void putOrMerge(String key, PluginInfo value) {
        // The same object already stored under this key is left alone.
        if (plugins.get(key) == value) {  //如果已经存在
            return;
        }
        if (PluginLog.ENABLED) {
            String data = "updateMap=" + value + ",address=" + System.identityHashCode(value);
        }

        if (plugins.containsKey(key)) {  //如果key已存在
            PluginInfo old = plugins.get(key);  //取出该值
            if (old != null) {
                old.updateAll(value);  //用新信息更新该值
                plugins.put(key, old);  //更新后的值put
            } else {
                // old can be null here only if the key was removed between containsKey and get.
                plugins.put(key, value);
            }
        } else {
            plugins.put(key, value); //添加
        }
    }

    public void add(PluginInfo info) {
        putByNameAndAlias(info);
    }

    /**
     * Unlike add, any existing entries under the name or alias are overwritten outright, with no
     * merge.
     */
    public void register(PluginInfo info) {   // 如果名称和别名都在就两个put
        if (info == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.getName())) {  //是否有名称
            plugins.put(info.getName(), info);  //put 名称对应的key以及值
        }
        if (!TextUtils.isEmpty(info.getAlias())) {  // key是别名 值是值
            plugins.put(info.getAlias(), info);
        }
    }

    public List<PluginInfo> toList() {
        return new ArrayList<>(copyValues());
    }

    /**
     * The null check is needed because ConcurrentHashMap.get throws NullPointerException on a null
     * key.
     */
    public PluginInfo findByName(String plugin) {  //按名称或别名查找
        if (plugin != null) { //key不为null
            return plugins.get(plugin);
        }
        return null;
    }

    /**
     * Returns false for an empty file or an IO or parse error, and true otherwise, even if every
     * entry was skipped; a file that does not parse as a JSON array adds nothing.
     */
    public boolean load(Context c) {

        String json = null;  // 声明并初始化文件数据为null
        try {
            json = FileIO.readText(getStorageFile(c), Encodings.DEFAULT);
            if (TextUtils.isEmpty(json)) {
                if (PluginLog.ENABLED) {
                    PluginLog.warn("PluginInfoList", "load: Read Json error!");
                }
                return false;
            }
            // 加载所有插件信息，并注册未被配置排除的插件
            JSONArray ja = new JSONArray(json); 
            for (int i = 0; i < ja.length(); i++) {
                final JSONObject jo = ja.optJSONObject(i);  //获取指定的JSONObject对象
                // Entries that PluginInfo.b cannot turn into a record are logged and skipped.
                final PluginInfo p = PluginInfo.b(jo);
                if (p == null) {
                    if (PluginLog.ENABLED) {
                        PluginLog.warn("PluginInfoList", "load: PluginInfo Invalid. Ignore! jo=" + jo);
                    }
                    continue;
                }
                // Only records for which RePlugin.getConfig().b().f(p) is false enter the map,
                // merged by name and alias.
                if (!RePlugin.getConfig().b().f(p)) {
                    putByNameAndAlias(p);
                }
            }

            return true;

        } catch (IOException e) {// Catch IO error
            if (PluginLog.ENABLED) {
                PluginLog.error("PluginInfoList", "load: Load error!", e);
            }
        } catch (JSONException e) {// Catch Parse error
            if (PluginLog.ENABLED) {
                PluginLog.error("PluginInfoList", "load: Parse Json Error!", e);
            }
        }
        return false;
    }

    /**
     * Removes one key only; a record also stored under its other key stays reachable there.
     */
    public void remove(String pn) {
        plugins.remove(pn);
    }

    /**
     * Iterates a snapshot, so changing the map during iteration neither fails nor shows up in it.
     */
    @Override  //重写Iterator
    public Iterator<PluginInfo> iterator() {
        return copyValues().iterator();
    }

    /**
     * Writes each distinct record once as JSON to p.l; an IO error returns false.
     */
    public boolean save(Context cxt) {
        // "p.l"
        try {
            File f = getStorageFile(cxt);
            // 遍历并集合成JSONArray
            JSONArray ja = new JSONArray();
            for (PluginInfo pi : copyValues()) {
                ja.put(pi.getJSON());
            }
            if (PluginLog.ENABLED) {
                String data = "save json into p.l=" + ja.toString();
            }
            // 写入文件
            FileIO.writeText(f, ja.toString(), Encodings.DEFAULT);
            return true;
        } catch (IOException e) {
            if (PluginLog.ENABLED) {
                e.printStackTrace();
            }
            return false;
        }
    }

}
