/*
 * Part of the backend stand-in (see Backend): contracts and their electronic signature, and the
 * password reset that the signature dialog and the sign-in screen offer. A signature goes through
 * the user's own credentials, then a PIN sent to an e-mail address ("contractPins" is the outbox),
 * then that PIN, which marks the user's step of the contract done with a hash and a time.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;

final class Contracts {

    private static final SecureRandom RANDOM = new SecureRandom();

    private Contracts() {}

    static void routes() {
        Backend.route("GET v2/contracts", call -> call.json(call.page(contracts(call))));
        Backend.route("POST v2/contracts/{id}/credentials", Contracts::credentials);
        Backend.route("POST v2/contracts/{id}/request-pin", Contracts::requestPin);
        Backend.route("POST v2/contracts/{id}/pin", Contracts::pin);
        Backend.open("POST ResetPassword", Contracts::resetPassword);
        MainMenu.UNREAD.put(19, call -> {
            int count = 0;
            for (JsonElement contract : Backend.list("contracts")) {
                count += call.sees(contract.getAsJsonObject()) && pendingStep(call, contract.getAsJsonObject()) != null ? 1 : 0;
            }
            return count;
        });
    }

    /** v2/contracts: the contracts of the user's students. */
    static JsonArray contracts(Call call) {
        JsonArray contracts = new JsonArray();
        for (JsonElement contract : Backend.list("contracts")) {
            if (call.sees(contract.getAsJsonObject())) {
                contracts.add(view(call, contract.getAsJsonObject()));
            }
        }
        return contracts;
    }

    /** A copy of the contract for the user, with the user's e-mail for the signature. */
    static JsonObject view(Call call, JsonObject contract) {
        JsonObject copy = contract.deepCopy();
        copy.add("Email", call.user.get("Email"));
        return copy;
    }

    /** The user's step of the contract that is not done yet, or null. */
    static JsonObject pendingStep(Call call, JsonObject contract) {
        for (JsonElement element : contract.getAsJsonArray("Steps")) {
            JsonObject step = element.getAsJsonObject();
            if (call.user.get("Id").equals(step.get("UserId")) && !step.get("IsDone").getAsBoolean()) {
                return step;
            }
        }
        return null;
    }

    /** The contract of the path that the user may sign, else null with the reply set. */
    static JsonObject signable(Call call) {
        JsonObject contract = Backend.find("contracts", "Id", call.path("id"));
        if (contract == null || !call.sees(contract)) {
            call.status(404);
            return null;
        }
        if (pendingStep(call, contract) == null) {
            call.json(400, Call.modelState("", "Não há assinatura sua pendente neste contrato."));
            return null;
        }
        return contract;
    }

    /** The user's signature in progress on the contract, made when asked for. */
    static JsonObject signature(Call call, JsonObject contract, boolean make) {
        for (JsonElement element : Backend.list("contractPins")) {
            JsonObject signature = element.getAsJsonObject();
            if (signature.get("ContractId").equals(contract.get("Id")) && signature.get("UserId").equals(call.user.get("Id"))) {
                return signature;
            }
        }
        if (!make) {
            return null;
        }
        JsonObject signature = new JsonObject();
        signature.add("ContractId", contract.get("Id"));
        signature.add("UserId", call.user.get("Id"));
        return Backend.add("contractPins", signature);
    }

    /** v2/contracts/{id}/credentials: CredentialsValidated when the user and password are the signed-in user's own. */
    static void credentials(Call call) {
        JsonObject contract = signable(call);
        if (contract == null) {
            return;
        }
        String login = call.param("Username");
        String password = call.param("Password");
        if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
            call.json(400, Call.modelState("", "Informe o usuário e a senha."));
            return;
        }
        JsonObject user = Backend.user(login, password);
        boolean valid = user != null && user.get("Id").equals(call.user.get("Id"));
        signature(call, contract, true).addProperty("CredentialsValidated", valid);
        JsonObject reply = view(call, contract);
        reply.addProperty("CredentialsValidated", valid);
        call.json(reply);
    }

    /** v2/contracts/{id}/request-pin: makes a PIN and sends it to the given address, once the credentials are validated. */
    static void requestPin(Call call) {
        JsonObject contract = signable(call);
        if (contract == null) {
            return;
        }
        JsonObject signature = signature(call, contract, false);
        if (signature == null || !signature.get("CredentialsValidated").getAsBoolean()) {
            call.json(400, Call.modelState("", "Confirme seu usuário e senha antes de pedir o PIN."));
            return;
        }
        String email = call.param("Email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
            call.json(400, Call.modelState("Email", "Informe um e-mail válido."));
            return;
        }
        signature.addProperty("Email", email);
        signature.addProperty("PIN", String.format("%06d", RANDOM.nextInt(1000000)));
        JsonObject reply = view(call, contract);
        reply.addProperty("PinSentEmail", email);
        call.json(reply);
    }

    /** v2/contracts/{id}/pin: PinValidated when the PIN is the one sent; the user's step is then signed. */
    static void pin(Call call) throws Exception {
        JsonObject contract = signable(call);
        if (contract == null) {
            return;
        }
        JsonObject signature = signature(call, contract, false);
        if (signature == null || !signature.has("PIN")) {
            call.json(400, Call.modelState("", "Peça um PIN antes de confirmar."));
            return;
        }
        boolean valid = signature.get("PIN").getAsString().equals(call.param("PIN"));
        if (valid) {
            String time = LocalDateTime.now().format(Polls.DATE);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (contract.get("Id").getAsString() + call.user.get("Id") + time).getBytes(StandardCharsets.UTF_8));
            JsonObject step = pendingStep(call, contract);
            step.addProperty("IsDone", true);
            step.addProperty("Hash", String.format("%064x", new BigInteger(1, digest)));
            step.addProperty("HashTime", time);
            Backend.list("contractPins").remove(signature);
        }
        JsonObject reply = view(call, contract);
        reply.addProperty("PinValidated", valid);
        call.json(reply);
    }

    /** ResetPassword: sends password-reset instructions to a user's e-mail ("passwordResets" is the outbox). */
    static void resetPassword(Call call) {
        String email = call.param("Email");
        JsonObject user = null;
        for (JsonElement element : Backend.list("users")) {
            if (element.getAsJsonObject().get("Email").getAsString().equalsIgnoreCase(email)) {
                user = element.getAsJsonObject();
            }
        }
        if (user == null) {
            call.json(400, Call.modelState("", email == null || email.isEmpty() ? "Informe o e-mail." : "E-mail não cadastrado."));
            return;
        }
        JsonObject reset = new JsonObject();
        reset.add("UserId", user.get("Id"));
        reset.add("Email", user.get("Email"));
        Backend.add("passwordResets", reset);
        call.json("Enviamos as instruções para criar uma nova senha para " + user.get("Email").getAsString() + ".");
    }
}
