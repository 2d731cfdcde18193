// Stand-in for the native emulator core `minotro_android` (an engine that is not rebuilt here).
// It only keeps the app's side of the bridge working: every answer is computed from files under
// <externalStorageRoot>/minotro, none is canned, and no game code is run.
//   games/<dir>/sce_sys/param.sfo      a game (PSF format); folders added by addGameFolder are in
//                                      folders.txt, one path a line; eboot.bin is the executable
//   games/<dir>/sce_sys/trophies.txt   the trophy list, one trophy a line: id|grade|hidden(0/1)|name|detail
//   config.ini                         global settings (Section.key=value); data/<id>/settings.ini per game
//   drivers/<file>                     installed GPU drivers
//   data/<id>/patches/<file>           patch files: Name=, Author=, AppVer= lines; data/<id>/patches.txt
//                                      lists the enabled ones; data/<id>/cheats/<name> holds each enabled
//                                      cheat's lines
//   log.txt                            each change, game boot and pad button
#include <jni.h>
#include <unistd.h>
#include <algorithm>
#include <atomic>
#include <cstring>
#include <filesystem>
#include <fstream>
#include <map>
#include <sstream>
#include <string>
#include <vector>

namespace fs = std::filesystem;
using std::string;
using Ini = std::map<string, string>;

static string root, ext;
static std::atomic<int> progress{0};
static bool buttons[32];

struct Def { const char *section, *key, *type, *value; bool locked; };
static const Def defs[] = {
    {"General", "cpu_backend", "choice:x64-aarch64-jit|interpreter", "x64-aarch64-jit", false},
    {"General", "show_splash", "bool", "true", false},
    {"GPU", "resolution_scale", "choice:1|2|3", "1", false},
    {"GPU", "vsync", "bool", "true", false},
    {"Android", "vulkan_driver", "string", "system", false},
    {"Android", "download_host", "string", "https://example.com/minotro", false},
    {"Audio", "volume", "int", "100", false},
    {"Input", "virtual_controls", "bool", "true", false},
    {"Input", "vibration", "bool", "false", false},
    {"Log", "log_level", "choice:info|debug|error", "info", false},
    {"Log", "log_type", "string", "sync", true},
};

static string str(JNIEnv* e, jstring s) {
    if (!s) return "";
    const char* c = e->GetStringUTFChars(s, nullptr);
    string r(c);
    e->ReleaseStringUTFChars(s, c);
    return r;
}
static jstring js(JNIEnv* e, const string& s) { return e->NewStringUTF(s.c_str()); }
static string q(const string& s) {
    string r = "\"";
    for (char c : s) {
        if (c == '\n') r += "\\n";
        else if ((unsigned char)c >= 0x20) r += (c == '"' || c == '\\') ? string("\\") + c : string(1, c);
    }
    return r + "\"";
}
static string readFile(const fs::path& p) {
    std::ifstream f(p, std::ios::binary);
    std::stringstream s;
    s << f.rdbuf();
    return s.str();
}
static void writeFile(const fs::path& p, const string& s) {
    fs::create_directories(p.parent_path());
    std::ofstream(p, std::ios::binary) << s;
}
static std::vector<string> lines(const fs::path& p) {
    std::vector<string> v;
    std::ifstream f(p);
    for (string l; std::getline(f, l);)
        if (!l.empty()) v.push_back(l);
    return v;
}
static void log(const string& m) { std::ofstream(root + "/log.txt", std::ios::app) << m << "\n"; }
static Ini ini(const fs::path& p) {
    Ini m;
    for (auto& l : lines(p))
        if (auto i = l.find('='); i != string::npos) m[l.substr(0, i)] = l.substr(i + 1);
    return m;
}
static void saveIni(const fs::path& p, const Ini& m) {
    string s;
    for (auto& [k, v] : m) s += k + "=" + v + "\n";
    writeFile(p, s);
}
static void setIni(const fs::path& p, const string& key, const string& value) {
    Ini m = ini(p);
    m[key] = value;
    saveIni(p, m);
}
static fs::path data(const string& id) { return root + "/data/" + id; }
static const Def* def(const string& section, const string& key) {
    for (auto& d : defs)
        if (section == d.section && key == d.key) return &d;
    return nullptr;
}

// PSF (param.sfo): little-endian header, index of 16-byte entries, key table, data table.
struct Sfo { string key, value; bool isInt; };
static std::vector<Sfo> psf(const string& d) {
    std::vector<Sfo> v;
    auto u32 = [&](size_t o) { uint32_t x = 0; if (o + 4 <= d.size()) memcpy(&x, d.data() + o, 4); return x; };
    if (d.size() < 20 || d.compare(0, 4, string("\0PSF", 4))) return v;
    uint32_t keys = u32(8), values = u32(12), n = u32(16);
    for (uint32_t i = 0; i < n && 36 + i * 16 <= d.size(); i++) {
        size_t e = 20 + i * 16, k = keys + (u32(e) & 0xffff), o = values + u32(e + 12), len = u32(e + 4);
        if (k >= d.size() || o + len > d.size()) break;
        string key(d.c_str() + k);
        if ((u32(e) >> 16) == 0x0404) v.push_back({key, std::to_string(u32(o)), true});
        else v.push_back({key, string(d.c_str() + o, strnlen(d.c_str() + o, len)), false});
    }
    return v;
}
static string field(const std::vector<Sfo>& s, const string& k) {
    for (auto& e : s)
        if (e.key == k) return e.value;
    return "";
}
static std::vector<Sfo> sfoOf(const fs::path& dir) { return psf(readFile(dir / "sce_sys/param.sfo")); }
static string idOf(const fs::path& dir) {
    string id = field(sfoOf(dir), "TITLE_ID");
    return id.empty() ? dir.filename().string() : id;
}
static void scan(const fs::path& p, std::vector<fs::path>& v) {
    if (fs::exists(p / "sce_sys/param.sfo")) return v.push_back(p);
    std::error_code ec;
    for (auto& c : fs::directory_iterator(p, ec))
        if (fs::exists(c.path() / "sce_sys/param.sfo")) v.push_back(c.path());
}
static std::vector<fs::path> gameDirs() {
    std::vector<fs::path> v;
    scan(root + "/games", v);
    for (auto& l : lines(root + "/folders.txt")) scan(l, v);
    std::sort(v.begin(), v.end());
    return v;
}
static fs::path findGame(const string& id) {
    for (auto& p : gameDirs())
        if (idOf(p) == id) return p;
    return {};
}
static string readFd(int fd) {
    string d;
    char b[65536];
    lseek(fd, 0, SEEK_SET);
    for (ssize_t n; (n = read(fd, b, sizeof b)) > 0;) d.append(b, n);
    return d;
}
static string result(bool ok, const string& message, const string& path) {
    return string("{\"ok\":") + (ok ? "true" : "false") + ",\"message\":" + q(message) + ",\"path\":" + q(path) + "}";
}
static string settingsJson(const Ini* game) {
    Ini global = ini(root + "/config.ini");
    string r = "{\"root\":" + q(root) + ",\"settings\":[";
    for (auto& d : defs) {
        string k = string(d.section) + "." + d.key, value = global.count(k) ? global[k] : d.value, base = d.value;
        if (game) base = value, value = game->count(k) ? game->at(k) : value;
        r += string(&d == defs ? "" : ",") + "{\"section\":" + q(d.section) + ",\"key\":" + q(d.key) + ",\"type\":" +
             q(d.type) + ",\"value\":" + q(value) + ",\"default\":" + q(base) + ",\"locked\":" + (d.locked ? "true" : "false") + "}";
    }
    return r + "]}";
}

#define FN(cls, name, ret, ...) extern "C" JNIEXPORT ret JNICALL Java_org_minotro_android_##cls##_##name(JNIEnv* e, jobject, ##__VA_ARGS__)
#define NB(name, ret, ...) FN(core_NativeBridge, name, ret, ##__VA_ARGS__)

NB(initialize, jstring, jstring pkg, jstring externalRoot, jstring internalRoot) {
    ext = str(e, externalRoot);
    root = ext + "/minotro";
    fs::create_directories(root + "/games");
    log("Núcleo iniciado para " + str(e, pkg));
    return js(e, root);
}
NB(getAppRoot, jstring) { return js(e, root); }
NB(getGames, jstring) {
    string r = "[";
    for (auto& p : gameDirs()) {
        auto s = sfoOf(p);
        string title = field(s, "TITLE");
        r += string(r.size() > 1 ? "," : "") + "{\"id\":" + q(idOf(p)) + ",\"title\":" + q(title.empty() ? p.filename().string() : title) +
             ",\"version\":" + q(field(s, "APP_VER")) + ",\"path\":" + q(p.string()) + "}";
    }
    return js(e, r + "]");
}
NB(getGameDetails, jstring, jstring id) {
    fs::path p = findGame(str(e, id));
    if (p.empty()) return js(e, "{}");
    auto s = sfoOf(p);
    string r = "{\"title\":" + q(field(s, "TITLE")) + ",\"path\":" + q(p.string()) + ",\"sfo\":[";
    for (auto& x : s)
        r += string(&x == &s[0] ? "" : ",") + "{\"key\":" + q(x.key) + ",\"value\":" + q(x.value) + ",\"isInt\":" + (x.isInt ? "true" : "false") + "}";
    return js(e, r + "]}");
}
NB(getSettings, jstring) { return js(e, settingsJson(nullptr)); }
NB(getGameSettings, jstring, jstring id) {
    Ini game = ini(data(str(e, id)) / "settings.ini");
    return js(e, settingsJson(&game));
}
NB(updateSetting, jboolean, jstring section, jstring key, jstring value) {
    auto d = def(str(e, section), str(e, key));
    if (!d || d->locked) return false;
    setIni(root + "/config.ini", string(d->section) + "." + d->key, str(e, value));
    log(string("Configuração ") + d->section + "." + d->key + " = " + str(e, value));
    return true;
}
NB(updateGameSetting, jboolean, jstring id, jstring section, jstring key, jstring value) {
    auto d = def(str(e, section), str(e, key));
    if (!d || d->locked) return false;
    setIni(data(str(e, id)) / "settings.ini", string(d->section) + "." + d->key, str(e, value));
    log("Configuração de " + str(e, id) + ": " + d->section + "." + d->key + " = " + str(e, value));
    return true;
}
NB(resetGameSetting, jboolean, jstring id, jstring section, jstring key) {
    fs::path p = data(str(e, id)) / "settings.ini";
    Ini m = ini(p);
    if (!m.erase(str(e, section) + "." + str(e, key))) return false;
    saveIni(p, m);
    log("Configuração de " + str(e, id) + " restaurada: " + str(e, section) + "." + str(e, key));
    return true;
}
NB(getGpuDrivers, jstring) {
    string active = ini(root + "/config.ini")["Android.vulkan_driver"];
    if (active.empty()) active = "system";
    string r = "[{\"id\":\"system\",\"name\":\"Driver do sistema\",\"active\":" + string(active == "system" ? "true" : "false") + "}";
    std::vector<string> names;
    std::error_code ec;
    for (auto& f : fs::directory_iterator(root + "/drivers", ec)) names.push_back(f.path().filename().string());
    std::sort(names.begin(), names.end());
    for (auto& n : names) r += ",{\"id\":" + q(n) + ",\"name\":" + q(n) + ",\"active\":" + (n == active ? "true" : "false") + "}";
    return js(e, r + "]");
}
NB(selectGpuDriver, jboolean, jstring id) {
    string d = str(e, id);
    if (d != "system" && !fs::exists(root + "/drivers/" + d)) return false;
    setIni(root + "/config.ini", "Android.vulkan_driver", d);
    log("Driver Vulkan: " + d);
    return true;
}
NB(installGpuDriver, jstring, jstring name, jint fd) {
    string d = readFd(fd), n = fs::path(str(e, name)).filename().string();
    if (d.empty() || n.empty()) return js(e, result(false, "Arquivo de driver vazio", ""));
    writeFile(root + "/drivers/" + n, d);
    log("Driver instalado: " + n);
    return js(e, result(true, "Driver " + n + " instalado", root + "/drivers/" + n));
}
NB(getInstallProgress, jint) { return progress; }
NB(deleteGame, jboolean, jstring id) {
    fs::path p = findGame(str(e, id));
    if (p.empty()) return false;
    fs::remove_all(p);
    log("Jogo removido: " + str(e, id));
    return true;
}
NB(addGameFolder, jboolean, jstring name, jstring uri) {
    string u = str(e, uri), p;
    if (u.rfind("file://", 0) == 0) u = u.substr(7);
    else if (auto i = u.find("/tree/primary%3A"); i != string::npos) u = ext + "/" + u.substr(i + 16);
    for (size_t i = 0; i < u.size(); i++)
        if (u[i] == '%' && i + 2 < u.size()) p += (char)std::stoi(u.substr(i + 1, 2), nullptr, 16), i += 2;
        else p += u[i];
    std::vector<fs::path> found;
    scan(p, found);
    if (found.empty()) return log("Nenhum jogo em " + p), false;
    auto known = lines(root + "/folders.txt");
    if (std::find(known.begin(), known.end(), p) == known.end()) std::ofstream(root + "/folders.txt", std::ios::app) << p << "\n";
    log("Pasta adicionada: " + str(e, name) + " (" + p + ")");
    return true;
}
// PKG: big-endian header with magic 0x7F434E54, entry count at 0x10, entry table offset at 0x18 and
// content id at 0x40; each 32-byte entry holds id, name offset, two flags, data offset and size.
NB(installPkg, jstring, jstring name, jint fd) {
    progress = 0;
    string d = readFd(fd);
    auto be = [&](size_t o) { return o + 4 > d.size() ? 0u : (uint32_t)(uint8_t)d[o] << 24 | (uint8_t)d[o + 1] << 16 | (uint8_t)d[o + 2] << 8 | (uint8_t)d[o + 3]; };
    if (be(0) != 0x7F434E54) return log("PKG recusado: " + str(e, name)), js(e, result(false, str(e, name) + " não é um PKG", ""));
    progress = 50;
    string sfo;
    for (uint32_t i = 0, t = be(0x18); i < be(0x10); i++)
        if (be(t + i * 32) == 0x1000 && be(t + i * 32 + 16) < d.size()) sfo = d.substr(be(t + i * 32 + 16), be(t + i * 32 + 20));
    auto s = psf(sfo);
    if (s.empty()) return js(e, result(false, str(e, name) + " não tem param.sfo", ""));
    string id = field(s, "TITLE_ID");
    if (id.empty()) id = d.substr(0x40, strnlen(d.c_str() + 0x40, 36));
    fs::path dir = root + "/games/" + id;
    writeFile(dir / "sce_sys/param.sfo", sfo);
    progress = 100;
    log("PKG instalado: " + id);
    return js(e, result(true, field(s, "TITLE") + " instalado", dir.string()));
}
NB(getPatchInfo, jstring, jstring id) {
    auto enabled = lines(data(str(e, id)) / "patches.txt");
    std::vector<fs::path> files;
    std::error_code ec;
    for (auto& f : fs::directory_iterator(data(str(e, id)) / "patches", ec)) files.push_back(f.path());
    std::sort(files.begin(), files.end());
    string r = "[";
    for (auto& f : files) {
        Ini m = ini(f);
        string n = m.count("Name") ? m["Name"] : f.filename().string();
        r += string(r.size() > 1 ? "," : "") + "{\"name\":" + q(n) + ",\"author\":" + q(m["Author"]) + ",\"appVer\":" + q(m["AppVer"]) +
             ",\"enabled\":" + (std::count(enabled.begin(), enabled.end(), n) ? "true" : "false") + "}";
    }
    return js(e, r + "]");
}
NB(setPatchEnabled, jboolean, jstring id, jstring patch, jboolean enabled) {
    fs::path p = data(str(e, id)) / "patches.txt";
    auto v = lines(p);
    v.erase(std::remove(v.begin(), v.end(), str(e, patch)), v.end());
    if (enabled) v.push_back(str(e, patch));
    string s;
    for (auto& l : v) s += l + "\n";
    writeFile(p, s);
    log("Patch " + str(e, patch) + (enabled ? " ativado" : " desativado"));
    return true;
}
NB(getTrophyInfo, jstring, jstring id) {
    fs::path p = findGame(str(e, id));
    if (p.empty() || !fs::exists(p / "sce_sys/trophies.txt"))
        return js(e, "{\"available\":false,\"reason\":\"Este jogo não tem lista de troféus\",\"trophies\":[]}");
    string r = "{\"available\":true,\"reason\":\"\",\"trophies\":[";
    for (auto& l : lines(p / "sce_sys/trophies.txt")) {
        std::vector<string> f;
        std::stringstream s(l);
        for (string x; std::getline(s, x, '|');) f.push_back(x);
        f.resize(5);
        r += string(r.back() == '[' ? "" : ",") + "{\"id\":" + std::to_string(atoi(f[0].c_str())) + ",\"grade\":" + q(f[1]) +
             ",\"hidden\":" + (f[2] == "1" ? "true" : "false") + ",\"name\":" + q(f[3]) + ",\"detail\":" + q(f[4]) + ",\"icon\":\"\"}";
    }
    return js(e, r + "]}");
}
NB(getEnabledCheats, jstring, jstring id) {
    string r = "[";
    std::error_code ec;
    for (auto& f : fs::directory_iterator(data(str(e, id)) / "cheats", ec))
        r += string(r.size() > 1 ? "," : "") + "{\"name\":" + q(f.path().filename().string()) + ",\"lines\":" + q(readFile(f.path())) + "}";
    return js(e, r + "]");
}
NB(setCheatEnabled, jboolean, jstring id, jstring cheat, jboolean enabled, jstring cheatLines) {
    fs::path p = data(str(e, id)) / "cheats" / fs::path(str(e, cheat)).filename();
    if (enabled) writeFile(p, str(e, cheatLines));
    else fs::remove(p);
    log("Cheat " + str(e, cheat) + (enabled ? " ativado" : " desativado"));
    return true;
}

FN(GameActivity, bootGame, jboolean, jstring id, jstring path, jstring appRoot, jstring cpuBackend) {
    if (!fs::exists(fs::path(str(e, path)) / "eboot.bin"))
        return log("Falha ao iniciar " + str(e, id) + ": eboot.bin não encontrado em " + str(e, path)), false;
    std::fill(std::begin(buttons), std::end(buttons), false);
    log("Iniciando " + str(e, id) + " (" + str(e, cpuBackend) + ") em " + str(e, appRoot));
    return true;
}
FN(GamePadBridge, setButton, void, jint button, jboolean pressed) {
    if (button < 0 || button >= 32 || buttons[button] == (bool)pressed) return;
    buttons[button] = pressed;
    log("Botão " + std::to_string(button) + (pressed ? " pressionado" : " solto"));
}
FN(GamePadBridge, setAxis, void, jint axis, jint value) {}
