-- Tables of the ODF datastore, named as DatastoreDatabaseType names them under the default
-- use-case settings (code "usecase-code", version 1). Run by H2 on connect (INIT=RUNSCRIPT).
CREATE TABLE IF NOT EXISTS ds_uc_usecase_code_config_v1 (
    uuid VARCHAR(48) PRIMARY KEY,
    variation_id BIGINT,
    name VARCHAR(255),
    "value" VARCHAR(4000)
);
