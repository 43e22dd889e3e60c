/*
 * Stand-in for the app's own server: the Drivers/, Devices/ and Users/ calls the app makes, with
 * the parameters it sends and answers in the shape it parses. It keeps drivers, devices (state,
 * position, city, zone, flags, SIM report), cities with their tariffs and zones, shifts, services
 * and one notification queue per device, starting from stubs/data.json.
 * Stub/Queue is not an app call: it stands for the dispatch desk and the passenger app and queues
 * a notification {DeviceId, Type, Value} for a device; a queued offer (Type 2) opens its service.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AppServer {

    /** The id of an answer that is not a queued notification: the app does not delete it. */
    public static final String NO_ID = "00000000-0000-0000-0000-000000000000";

    private final JSONArray drivers;
    private final JSONArray cities;
    private final JSONArray shifts;
    public final Map<String, JSONObject> devices = new HashMap<>();
    private final Map<String, List<String>> zones = new HashMap<>();
    public final Map<String, JSONObject> services = new HashMap<>();
    public final Map<String, JSONObject> driverShifts = new HashMap<>();
    public final Map<String, List<JSONObject>> queues = new HashMap<>();
    public final List<JSONObject> flags = new ArrayList<>();
    public final List<String> recoveries = new ArrayList<>();

    AppServer(JSONObject data) throws JSONException {
        drivers = data.getJSONArray("Drivers");
        cities = data.getJSONArray("Cities");
        shifts = data.getJSONArray("Shifts");
    }

    public synchronized JSONObject device(String id) {
        JSONObject device = devices.get(id);
        if (device == null) {
            device = new JSONObject();
            devices.put(id, device);
        }
        return device;
    }

    public synchronized List<JSONObject> queue(String deviceId) {
        List<JSONObject> queue = queues.get(deviceId);
        if (queue == null) {
            queue = new ArrayList<>();
            queues.put(deviceId, queue);
        }
        return queue;
    }

    public synchronized JSONObject driverByNit(String nit) throws JSONException {
        for (int i = 0; i < drivers.length(); i++) {
            if (drivers.getJSONObject(i).getString("Nit").equals(nit)) return drivers.getJSONObject(i);
        }
        return null;
    }

    /** Queues a notification for a device and returns its id. */
    public synchronized String notify(String deviceId, int type, Object value) throws JSONException {
        String id = UUID.randomUUID().toString();
        queue(deviceId).add(new JSONObject().put("Id", id).put("Type", type).put("Value", value));
        return id;
    }

    /** The dispatch desk or the passenger app queues a notification; an offer (type 2) opens its service. */
    public synchronized String dispatch(String deviceId, int type, Object value) throws JSONException {
        if (type == 2) {
            JSONObject service = new JSONObject(value.toString());
            if (!services.containsKey(service.getString("Id"))) services.put(service.getString("Id"), service.put("State", 0));
        }
        return notify(deviceId, type, value);
    }

    /** Answers one call of the app; null is an unknown route or record (HTTP 404). */
    synchronized String handle(String route, JSONObject in) throws JSONException {
        switch (route) {
            case "Drivers/ValidaDriver":
                return String.valueOf(driverByNit(in.getString("nit")) != null);
            case "Drivers/LoginDriver": {
                JSONObject driver = driverByNit(in.getString("user"));
                if (driver == null) return new JSONObject().put("Nit", "NoRegister").put("Nam", JSONObject.NULL).toString();
                if (!driver.getString("Pwd").equals(in.getString("pwd"))) {
                    return new JSONObject().put("Nit", JSONObject.NULL).put("Nam", JSONObject.NULL).toString();
                }
                driver.put("Gcm", in.getString("DeviceId"));
                return driver.toString();
            }
            case "Drivers/SetRecoverPwd": {
                boolean known = false;
                for (int i = 0; i < drivers.length(); i++) {
                    known |= drivers.getJSONObject(i).getString("Ema").equalsIgnoreCase(in.getString("email"));
                }
                if (known) recoveries.add(in.getString("email"));
                return new JSONObject().put("Sent", known).toString();
            }
            case "Drivers/RegisterOrUpdateDriver": {
                JSONObject driver = driverByNit(in.getString("Nit"));
                if (driver == null) {
                    driver = new JSONObject().put("Id", in.getString("Id"));
                    drivers.put(driver);
                }
                for (String key : new String[]{"Lat", "Log", "Nam", "Nit", "Ema", "Mob", "Pwd", "Pla", "Umg", "Cod", "Gcm", "Stt", "Ttt", "Tct"}) {
                    driver.put(key, in.get(key));
                }
                driver.put("IsA", in.getInt("IsA") == 1);
                return driver.toString();
            }
            case "Drivers/SetStateDriver":
                device(in.getString("DeviceId")).put("State", in.getInt("state"));
                return ok();
            case "Drivers/SetSendFlagDriver":
                flags.add(in);
                return ok();
            case "Users/GeocoderRestFull": {
                JSONObject city = nearest(cities, in.getDouble("lat"), in.getDouble("log"));
                return city == null ? null : new JSONObject().put("City", city.getString("Name")).toString();
            }
            case "Devices/SetCurrentDriverCity":
                device(in.getString("DeviceId")).put("City", in.getString("Name"));
                return ok();
            case "Devices/SetPTaximetros": {
                JSONObject city = city(in.getString("name"));
                return city == null ? null : city.getJSONObject("Tariff").toString();
            }
            case "Drivers/GetAllZonaByLocality": {
                JSONObject city = city(in.optString("name"));
                return city == null ? "[]" : city.getJSONArray("Zonas").toString();
            }
            case "Devices/SetCurrentZona":
                return setZona(in.getString("DeviceId"), in.getString("idZona"));
            case "Devices/SetDeviceLocationsNew": {
                String id = in.getString("DeviceId");
                JSONObject device = device(id);
                for (String key : new String[]{"Latitud", "Longitud", "Speed", "IsTime", "Vs", "ValueTaximetros"}) {
                    device.put(key, in.opt(key));
                }
                List<JSONObject> queue = queue(id);
                return queue.isEmpty()
                        ? new JSONObject().put("Id", NO_ID).put("Type", 0).put("Value", "").toString()
                        : queue.get(0).toString();
            }
            case "Devices/DeleteNotification": {
                List<JSONObject> queue = queue(in.getString("DeviceId"));
                for (int i = 0; i < queue.size(); i++) {
                    if (queue.get(i).getString("Id").equals(in.getString("Id"))) queue.remove(i--);
                }
                return ok();
            }
            case "Devices/SetDeviceLocations":
                device(in.getString("DeviceId")).put("Report", in);
                return ok();
            case "Drivers/GetTracker": {
                JSONObject device = driverDevice(in.getString("Idd"));
                if (device == null || !device.has("Latitud")) return null;
                return new JSONObject().put("Latitud", device.get("Latitud")).put("Longitud", device.get("Longitud")).toString();
            }
            case "Drivers/GetAllCurrentDrivers": {
                JSONArray positions = new JSONArray();
                for (int i = 0; i < drivers.length(); i++) {
                    JSONObject device = devices.get(drivers.getJSONObject(i).getString("Gcm"));
                    if (device != null && device.has("Latitud")) {
                        positions.put(new JSONObject().put("Latitud", device.get("Latitud")).put("Longitud", device.get("Longitud")));
                    }
                }
                return positions.toString();
            }
            case "Drivers/SetServicesDriver": {
                JSONObject service = services.get(in.getString("Ids"));
                boolean free = service != null && service.getInt("State") == 0;
                if (free) service.put("State", 1).put("IdDriver", in.getString("DeviceId"));
                JSONObject value = new JSONObject().put("IsServics", String.valueOf(free))
                        .put("Msg", free ? "SERVICIO ASIGNADO" : "EL SERVICIO YA FUE ASIGNADO A OTRO CONDUCTOR");
                return new JSONObject().put("Id", NO_ID).put("Type", 3).put("Value", value.toString()).toString();
            }
            case "Drivers/ServicsPositive": {
                JSONObject service = services.get(in.getString("Ids"));
                if (service == null) return null;
                service.put("State", 2);
                return ok();
            }
            case "Users/SetAlertaToUser":
                notify(in.getString("IdUser"), 6, new JSONObject().put("TypeAlert", in.getInt("TypeAlert")).put("Msg", in.getString("Alert")).toString());
                return ok();
            case "Drivers/GetAllShiftsDrivers":
                return shifts.toString();
            case "Drivers/SetActivarTurno": {
                JSONObject shift = shift(in.getString("Idt"));
                if (shift == null) return null;
                driverShifts.put(in.getString("Id"), new JSONObject().put("Idt", in.getString("Idt")).put("State", 0)
                        .put("Start", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("ConsumedHours", 0));
                return ok();
            }
            case "Drivers/IsActiveTurno": {
                JSONObject active = driverShifts.get(in.getString("Id"));
                JSONObject shift = active == null ? null : shift(active.getString("Idt"));
                if (shift == null) {
                    return new JSONObject().put("Name", JSONObject.NULL).put("Id", JSONObject.NULL).put("NHours", 0).put("ValueHours", 0)
                            .put("Start", JSONObject.NULL).put("ConsumedHours", 0).put("State", 0).put("Payment", 0).toString();
                }
                return new JSONObject().put("Name", shift.getString("Name")).put("Id", shift.getString("Id"))
                        .put("NHours", shift.getInt("NHours")).put("ValueHours", shift.getDouble("ValueHours"))
                        .put("Start", active.getString("Start")).put("ConsumedHours", active.getInt("ConsumedHours"))
                        .put("State", active.getInt("State"))
                        .put("Payment", active.getInt("ConsumedHours") * shift.getDouble("ValueHours")).toString();
            }
            case "Drivers/UpdateStateTurnoDriverById": {
                JSONObject active = driverShifts.get(in.getString("Id"));
                if (active == null || !active.getString("Idt").equals(in.getString("Idt"))) return null;
                active.put("State", in.getInt("State"));
                return ok();
            }
            case "Stub/Queue":
                return new JSONObject().put("Id", dispatch(in.getString("DeviceId"), in.getInt("Type"), in.get("Value"))).toString();
        }
        return null;
    }

    /** Moves the device into the zone and tells it its place there, by order of arrival. */
    private String setZona(String deviceId, String zonaId) throws JSONException {
        for (List<String> members : zones.values()) members.remove(deviceId);
        List<String> members = zones.get(zonaId);
        if (members == null) {
            members = new ArrayList<>();
            zones.put(zonaId, members);
        }
        members.add(deviceId);
        device(deviceId).put("Zona", zonaId);
        notify(deviceId, 4, String.valueOf(members.size()));
        return ok();
    }

    private JSONObject driverDevice(String driverId) throws JSONException {
        for (int i = 0; i < drivers.length(); i++) {
            JSONObject driver = drivers.getJSONObject(i);
            if (driver.getString("Id").equals(driverId)) return devices.get(driver.getString("Gcm"));
        }
        return null;
    }

    private JSONObject city(String name) throws JSONException {
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getJSONObject(i).getString("Name").equalsIgnoreCase(name)) return cities.getJSONObject(i);
        }
        return null;
    }

    private JSONObject shift(String id) throws JSONException {
        for (int i = 0; i < shifts.length(); i++) {
            if (shifts.getJSONObject(i).getString("Id").equals(id)) return shifts.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject nearest(JSONArray places, double lat, double lon) throws JSONException {
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double distance = Stubs.metres(lat, lon, place.getDouble("Latitud"), place.getDouble("Longitud"));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }

    private static String ok() throws JSONException {
        return new JSONObject().put("Ok", true).toString();
    }
}
