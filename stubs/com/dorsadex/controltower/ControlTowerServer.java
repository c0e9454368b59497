// Stand-in for the Control Tower: an HTTP server on loopback with the two calls ODF makes. It
// creates tasks in the campaigns it knows, and answers the status of the business processes it
// knows (404 for others).
package com.dorsadex.controltower;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlTowerServer implements AutoCloseable {
    private static final String TASK_PATH = "/internal-api/v2/dorsadex/internal/task/file";
    private static final String BP_PATH = "/internal-api/v2/dorsadex/internal/bp/";

    private final ObjectMapper mapper = new ObjectMapper();
    private final Set<String> campaigns = ConcurrentHashMap.newKeySet();
    private final Map<String, String> processes = new ConcurrentHashMap<>();
    private final List<JsonNode> tasks = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ControlTowerServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addCampaign(String campaignUuid) {
        campaigns.add(campaignUuid);
    }

    public void setProcessStatus(UUID bpUuid, String status) {
        processes.put(bpUuid.toString(), status);
    }

    public List<JsonNode> getTasks() {
        return tasks;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.endsWith(TASK_PATH)) {
            JsonNode task = mapper.readTree(exchange.getRequestBody());
            String campaign = task.path("campaignUuid").asText();
            if (campaigns.contains(campaign)) {
                tasks.add(task);
                respond(exchange, 200, "{\"taskUuid\":\"" + UUID.randomUUID() + "\"}");
            } else {
                String message = "Campaign '" + campaign + "' does not exist";
                respond(exchange, 400, mapper.writeValueAsString(Map.of("detailedMessage", message, "errorMessage", message)));
            }
        } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(BP_PATH)) {
            String uuid = path.substring(BP_PATH.length());
            String status = processes.get(uuid);
            if (status == null) {
                respond(exchange, 404, "{\"errorMessage\":\"BP with UUID provided was not found\"}");
            } else {
                respond(exchange, 200, mapper.writeValueAsString(Map.of("uuid", uuid, "businessProcessStatus", status)));
            }
        } else {
            respond(exchange, 404, "{}");
        }
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
