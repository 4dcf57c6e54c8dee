package com.obririx.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the cloud stand-in (see CloudStandIn): Scenes, their tasks and each product's properties (actions and conditions).
 * Running a manual scene sets its tasks' properties on the devices through the Things area.
 */
public class Scenes {
    /** Product keys of the catalogue below: the Wi-Fi lock's (as the app names it) and a light's. */
    public static final String LOCK_PRODUCT_KEY = "a1TNuASSDlz";
    public static final String LIGHT_PRODUCT_KEY = "a1LightPk01";

    /** The property catalogue: productKey, propertyDataType, propertyKey, propertyName, propertyValue. */
    private static final String[][] CATALOGUE = {
            {LIGHT_PRODUCT_KEY, "action", "LightSwitch", "Turn on", "1"},
            {LIGHT_PRODUCT_KEY, "action", "LightSwitch", "Turn off", "0"},
            {LIGHT_PRODUCT_KEY, "condition", "LightSwitch", "Turned on", "1"},
            {LIGHT_PRODUCT_KEY, "condition", "LightSwitch", "Turned off", "0"},
            {LOCK_PRODUCT_KEY, "condition", "LockState", "Door unlocked", "1"},
            {LOCK_PRODUCT_KEY, "condition", "LockState", "Door locked", "0"},
    };

    private final CloudStandIn standIn;
    private final AtomicInteger nextId = new AtomicInteger(1);
    final Map<String, JsonObject> scenes = new ConcurrentHashMap<>();
    final Map<String, JsonObject> tasks = new ConcurrentHashMap<>();
    final Map<String, JsonObject> properties = new ConcurrentHashMap<>();

    Scenes(CloudStandIn standIn) {
        this.standIn = standIn;
        for (String[] row : CATALOGUE) {
            addProperty(row[0], row[1], row[2], row[3], row[4]);
        }
        standIn.route("/anon/aliscene/getAliSceneList.smcc", call -> CloudStandIn.list(
                select(scenes, "userKeyid", call.param("userKeyid")), call));
        standIn.route("/anon/aliscene/save.smcc", call -> saveScene(call.body));
        standIn.route("/anon/aliscene/createAliSceneWithATask.smcc", call -> create(call.body, false));
        standIn.route("/anon/aliscene/createAliSceneWithATaskCron.smcc", call -> create(call.body, true));
        standIn.route("/anon/alitask/save.smcc", call -> saveTask(call.body));
        standIn.route("/anon/alitask/getAliTaskList.smcc", call -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject task : select(tasks, "sceneKeyid", call.param("sceneKeyid"))) {
                JsonObject copy = task.deepCopy();
                if (call.intParam("isSelectDevice", 0) == 1) {
                    copy.add("deviceVO", deviceVO(str(task, "productKey"), str(task, "deviceName")));
                }
                list.add(copy);
            }
            return CloudStandIn.list(list, call);
        });
        standIn.route("/anon/alitask/selectDetailWithAliPropertyList.smcc", call -> {
            JsonObject task = live(tasks, call.param("id"));
            if (task == null) {
                return CloudStandIn.fail(1, "no such task");
            }
            List<JsonObject> list = new ArrayList<>();
            for (String id : str(task, "ids").split("!!!")) {
                if (properties.containsKey(id)) {
                    list.add(properties.get(id));
                }
            }
            JsonObject detail = new JsonObject();
            detail.add("aliTaskVO", task);
            detail.add("aliPropertyList", CloudStandIn.GSON.toJsonTree(list));
            return CloudStandIn.ok(detail);
        });
        standIn.route("/anon/aliproperty/getAliPropertyList.smcc", call -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject property : properties.values()) {
                if (matches(property, call, "productKey", "propertyName", "propertyValue", "propertyDataType")) {
                    list.add(property);
                }
            }
            list.sort((a, b) -> Integer.parseInt(str(a, "id")) - Integer.parseInt(str(b, "id")));
            return CloudStandIn.list(list, call);
        });
        standIn.route("/anon/aliproperty/select_detail.smcc", call -> properties.containsKey(call.param("id"))
                ? CloudStandIn.ok(properties.get(call.param("id"))) : CloudStandIn.fail(1, "no such property"));
        standIn.route("/anon/alitask/doBySceneKeyid.smcc", call -> run(call.param("sceneKeyid")));
    }

    /** Adds a property to a product's catalogue; returns its id. */
    public String addProperty(String productKey, String dataType, String key, String name, String value) {
        JsonObject property = new JsonObject();
        property.addProperty("id", String.valueOf(nextId.getAndIncrement()));
        property.addProperty("productKey", productKey);
        property.addProperty("propertyDataType", dataType);
        property.addProperty("propertyKey", key);
        property.addProperty("propertyName", name);
        property.addProperty("propertyValue", value);
        properties.put(str(property, "id"), property);
        return str(property, "id");
    }

    /** The id of a product's property of that name, or null. */
    public String propertyId(String productKey, String propertyName) {
        for (JsonObject property : properties.values()) {
            if (productKey.equals(str(property, "productKey")) && propertyName.equals(str(property, "propertyName"))) {
                return str(property, "id");
            }
        }
        return null;
    }

    /**
     * Adds a scene as the app's save calls would, with one task per action property on the device;
     * with a trigger property (on the trigger device) the tasks are linkage tasks. Returns the scene.
     */
    public JsonObject addScene(String userKeyid, String sceneType, String sceneName, String cronStr, String deviceName,
                               String triggerDeviceName, String triggerId, String... actionIds) {
        JsonObject scene = new JsonObject();
        scene.addProperty("userKeyid", userKeyid);
        scene.addProperty("sceneType", sceneType);
        scene.addProperty("sceneName", sceneName);
        scene.addProperty("cronStr", cronStr);
        scene.addProperty("isUse", 1);
        scene = merge(scenes, scene);
        JsonObject trigger = triggerId == null ? null : properties.get(triggerId);
        for (String actionId : actionIds) {
            JsonObject action = properties.get(actionId);
            JsonObject task = new JsonObject();
            task.addProperty("sceneKeyid", str(scene, "id"));
            task.addProperty("ids", trigger == null ? actionId : triggerId + "!!!" + actionId);
            task.addProperty("productKey", str(action, "productKey"));
            task.addProperty("deviceName", deviceName);
            JsonObject set = new JsonObject();
            set.add(str(action, "propertyKey"), JsonParser.parseString(str(action, "propertyValue")));
            task.addProperty("thingStr", set.toString());
            task.addProperty("propertyStr", set.toString());
            if (trigger != null) {
                task.addProperty("triggerAction", str(trigger, "propertyKey"));
                task.addProperty("triggerValue", str(trigger, "propertyValue"));
                task.addProperty("triggerSign", "=");
                task.addProperty("triggerDeviceName", triggerDeviceName);
                task.addProperty("triggerProductKey", str(trigger, "productKey"));
            }
            merge(tasks, task);
        }
        return scene;
    }

    /** The scenes of a user that are not deleted, oldest first. */
    public List<JsonObject> scenesOf(String userKeyid) {
        return select(scenes, "userKeyid", userKeyid);
    }

    /** The tasks of a scene that are not deleted. */
    public List<JsonObject> tasksOf(String sceneKeyid) {
        return select(tasks, "sceneKeyid", sceneKeyid);
    }

    /** The device of that product and name as the Devices area lists it (with productVO), or null. */
    private JsonObject deviceVO(String productKey, String deviceName) {
        for (JsonObject device : standIn.devices.devices.values()) {
            if (productKey.equals(str(device, "productKey")) && deviceName.equals(str(device, "deviceName"))) {
                JsonObject vo = device.deepCopy();
                vo.add("productVO", standIn.devices.products.get(productKey).deepCopy());
                return vo;
            }
        }
        return null;
    }

    private Object saveScene(JsonObject body) {
        JsonObject scene = merge(scenes, body);
        if (scene == null) {
            return CloudStandIn.fail(1, "no such scene");
        }
        if (str(scene, "sceneName") == null || str(scene, "sceneType") == null || str(scene, "userKeyid") == null) {
            scenes.remove(str(scene, "id"));
            return CloudStandIn.fail(1, "sceneName, sceneType and userKeyid are needed");
        }
        return CloudStandIn.ok(scene);
    }

    private Object create(JsonObject body, boolean cron) {
        JsonObject aliScene = body.getAsJsonObject("aliScene");
        JsonObject aliTask = body.getAsJsonObject("aliTask");
        if (aliScene == null || aliTask == null || aliScene.has("id") || str(aliTask, "ids") == null) {
            return CloudStandIn.fail(1, "a new aliScene and an aliTask with ids are needed");
        }
        String cronStr = str(aliScene, "cronStr");
        if (cron && (cronStr == null || cronStr.trim().split(" +").length < 6)) {
            return CloudStandIn.fail(1, "bad cronStr: " + cronStr);
        }
        Object reply = saveScene(aliScene);
        if (((Map<?, ?>) reply).get("status").equals(0)) {
            JsonObject scene = (JsonObject) ((Map<?, ?>) reply).get("data");
            aliTask.addProperty("sceneKeyid", str(scene, "id"));
            merge(tasks, aliTask);
        }
        return reply;
    }

    private Object saveTask(JsonObject body) {
        body.remove("deviceVO");
        body.remove("aliPropertyList");
        if (!body.has("id") && live(scenes, str(body, "sceneKeyid")) == null) {
            return CloudStandIn.fail(1, "no such scene");
        }
        JsonObject task = merge(tasks, body);
        return task == null ? CloudStandIn.fail(1, "no such task") : CloudStandIn.ok(task);
    }

    /** Runs a scene: each task's propertyStr is set on its device; the reply tells which devices took it. */
    private Object run(String sceneKeyid) {
        if (live(scenes, sceneKeyid) == null) {
            return CloudStandIn.fail(1, "no such scene");
        }
        JsonObject sent = new JsonObject();
        for (JsonObject task : tasksOf(sceneKeyid)) {
            JsonObject items = JsonParser.parseString(str(task, "propertyStr")).getAsJsonObject();
            sent.addProperty(str(task, "deviceName"), standIn.things.setProperties(str(task, "productKey"), str(task, "deviceName"), items));
        }
        return CloudStandIn.ok(sent);
    }

    /** Creates (no id) or updates (known id) a record with the body's fields; null for an unknown id. */
    private JsonObject merge(Map<String, JsonObject> records, JsonObject body) {
        String id = str(body, "id");
        JsonObject record;
        if (id == null || id.isEmpty()) {
            record = new JsonObject();
            record.addProperty("isDeleted", 0);
            id = String.valueOf(nextId.getAndIncrement());
        } else if ((record = records.get(id)) == null) {
            return null;
        }
        synchronized (record) {
            for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                record.add(entry.getKey(), entry.getValue());
            }
            record.addProperty("id", id);
        }
        records.put(id, record);
        return record;
    }

    private static JsonObject live(Map<String, JsonObject> records, String id) {
        JsonObject record = id == null ? null : records.get(id);
        return record == null || record.get("isDeleted").getAsInt() == 1 ? null : record;
    }

    private static List<JsonObject> select(Map<String, JsonObject> records, String field, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject record : records.values()) {
            if (live(records, str(record, "id")) != null && value != null && value.equals(str(record, field))) {
                list.add(record);
            }
        }
        list.sort((a, b) -> Integer.parseInt(str(a, "id")) - Integer.parseInt(str(b, "id")));
        return list;
    }

    /** Filters given and not empty must equal the record's fields. */
    private static boolean matches(JsonObject record, CloudStandIn.Call call, String... fields) {
        for (String field : fields) {
            String wanted = call.param(field);
            if (wanted != null && !wanted.isEmpty() && !wanted.equals(str(record, field))) {
                return false;
            }
        }
        return true;
    }

    private static String str(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
